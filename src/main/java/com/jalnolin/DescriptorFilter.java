/*
 * Decides whether a function descriptor of a class is accepted. Two shared singleton filters are
 * provided: one rejects descriptors annotated with the platform-dependent name, and the other
 * accepts everything.
 */
package com.jalnolin;

public interface DescriptorFilter {
    boolean accept(ClassDescriptor classDescriptor, ProtoContainer functionDescriptor);

    public static final class ExcludeAnnotated implements DescriptorFilter {
        public static final ExcludeAnnotated instance = new ExcludeAnnotated();

        public boolean accept(ClassDescriptor classDescriptor, ProtoContainer functionDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
            // Accepts only when the descriptor's annotations lack the name from
            // PlatformDependentNames. A null argument makes the check before it throw.
            return !functionDescriptor.getAnnotations().hasAnnotation(PlatformDependentNames.getPlatformDependentFqName());
        }
    }

    public static final class AllowAll implements DescriptorFilter {
        public static final AllowAll instance = new AllowAll();

        public boolean accept(ClassDescriptor classDescriptor, ProtoContainer functionDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
            // Both arguments are still null-checked, though neither affects the result.
            return true;
        }
    }
}
