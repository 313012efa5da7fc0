/*
 * Abstract visibility type whose public check, comparison and string form all forward to the
 * object returned by delegate(). Subclasses supply the name, the normalized form and the
 * visibility test.
 */
package com.jalnolin;

public abstract class Visibility2 {
    public abstract boolean isVisibleFrom(ContainingDeclaration from,
                                      DeclarationDescriptor2 what, ej0 where,
                                      boolean checkTypeReference);

    public abstract String getName();
    public abstract Visibility2 normalize();

    public abstract vt4 delegate();

    public final boolean isPublic() {
        return this.delegate().c();
    }

    /**
     * Returns the delegate's comparison result unchanged, as a boxed Integer.
     */
    public final Integer compareVisibility(Visibility2 visibility) {
        return this.delegate().a(visibility.delegate());
    }

    @Override
    public final String toString() {
        return this.delegate().toString();
    }
}
