/*
 * Base for property references bound to an owner, name, signature and optional receiver. Two such
 * bases are equal when owner, name, signature and bound receiver all match. Any other KProperty is
 * compared against the reflected object that compute() returns.
 */
package com.jalnolin;

public abstract class PropertyReferenceBase extends CallableReference implements KProperty {
    public PropertyReferenceBase() {
        super();
    }

    public PropertyReferenceBase(Object receiver, 
                                 Class owner, 
                                 String name, 
                                 String signature, 
                                 int flags) {
        // Only the lowest bit of flags is passed on, as a boolean: 3 gives true and 2 gives false.
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (other instanceof PropertyReferenceBase) {
            PropertyReferenceBase r = (PropertyReferenceBase) other;
            return getOwner().equals(r.getOwner()) &&
                   getName().equals(r.getName()) &&
                   getSignature().equals(r.getSignature()) &&
                   Intrinsics.areEqual(getBoundReceiver(), r.getBoundReceiver());
        }
        if (other instanceof KProperty) {
            return other.equals(compute());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The receiver is left out of the hash. References that differ only by receiver share a
        // hash but are still unequal, which keeps hashCode consistent with equals.
        return (getOwner().hashCode() * 31 + getName().hashCode()) * 31 + getSignature().hashCode();
    }

    public KProperty getOriginal() {
        return (KProperty)super.getReflected();
    }

    @Override
    public String toString() {
        KCallable reflected = compute();
        // The Kotlin text is used only when compute() yields an object other than this one.
        // Otherwise the fallback string is built.
        if (reflected != this) {
            return reflected.toString();
        }
        return "property " + getName() + " (Kotlin reflection is not available)";
    }
}
