/*
 * Wraps a class descriptor so it can act both as a content component, returning the descriptor
 * itself, and as a typed content source, returning the descriptor's default type. equals passes
 * only the two wrapped descriptors to Intrinsics.a, and hashCode uses only the descriptor. As a
 * result, the original link takes no part in equality.
 */
package com.jalnolin;

public class ClassReference implements ContentComponent, ContentSource {
    public final ClassDescriptor classDescriptor;
    public final ClassReference original;
    public final ClassDescriptor declaredDescriptor;

    public ClassReference(ClassDescriptor classDescriptor, ClassReference classReference) {
        Intrinsics.f(classDescriptor, "classDescriptor");
        this.classDescriptor = classDescriptor;
        // With no original supplied, the reference becomes its own original, so original is never
        // null after construction.
        this.original = classReference != null ? classReference : this;
        this.declaredDescriptor = classDescriptor;
    }

    @Override // com.jalnolin.ContentSource
    public Status2 getType() {
        Status2 defaultType = this.classDescriptor.t();
        Intrinsics.e(defaultType, "classDescriptor.defaultType");
        return defaultType;
    }

    public boolean equals(Object obj) {
        ClassDescriptor classDescriptor = this.classDescriptor;
        // Any object that is not a ClassReference, including null, is replaced by null, so the
        // comparison gets a null descriptor instead of failing on the cast.
        if (!(obj instanceof ClassReference)) {
            obj = null;
        }
        ClassReference classReference = (ClassReference) obj;
        return Intrinsics.a(classDescriptor, classReference != null ? classReference.classDescriptor : null);
    }

    public int hashCode() {
        return this.classDescriptor.hashCode();
    }

    @Override // com.jalnolin.ContentComponent
    public final ClassDescriptor getContent() {
        return this.classDescriptor;
    }

    public String toString() {
        return "Class{" + getType() + '}';
    }
}
