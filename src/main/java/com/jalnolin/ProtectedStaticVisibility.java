/*
 * A shared visibility registered as protected_static whose display name reads as protected;
 * normalize returns Visibilities.g.c.
 */
package com.jalnolin;

public final class ProtectedStaticVisibility extends Visibility {
    public static final ProtectedStaticVisibility INSTANCE = new ProtectedStaticVisibility();

    public ProtectedStaticVisibility() {
        super("protected_static", true);
    }

    @Override
    public Visibility normalize() {
        return Visibilities.g.c;
    }

    @Override
    public String getDisplayName() {
        return "protected/*protected static*/";
    }
}
