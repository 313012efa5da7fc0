/*
 * Implements DescriptorProvider by delegating getClassDescriptor to a ClassDescriptorResolver,
 * which must be set through setResolver before the first lookup. While the field is still null,
 * getResolver calls Intrinsics.throwUninitializedPropertyAccessException.
 */
package com.jalnolin;

public final class ResolverHolder implements DescriptorProvider {
    public ClassDescriptorResolver resolver;

    @Override // com.jalnolin.DescriptorProvider
    public ClassDescriptor getClassDescriptor(JavaClass javaClass) {
        Intrinsics.checkNotNullParameter(javaClass, "javaClass");
        return getResolver().resolveClass(javaClass);
    }

    public final ClassDescriptorResolver getResolver() {
        ClassDescriptorResolver classDescriptorResolver = this.resolver;
        if (classDescriptorResolver != null) {
            return classDescriptorResolver;
        }
        Intrinsics.throwUninitializedPropertyAccessException("resolver");
        // Reached only if that Intrinsics call returns normally.
        return null;
    }

    public final void setResolver(ClassDescriptorResolver classDescriptorResolver) {
        Intrinsics.checkNotNullParameter(classDescriptorResolver, "<set-?>");
        this.resolver = classDescriptorResolver;
    }
}
