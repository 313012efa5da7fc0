/*
 * Finds the ClassDescriptor for a JavaClass by trying three sources in order. Source-kind classes
 * with a qualified name come from the JavaResolverCache. Nested classes are looked up by simple
 * name in their outer class's default type scope, resolving the outer class recursively. The rest
 * come from the first package fragment registered under the parent of the qualified name.
 */
package com.jalnolin;

import java.util.List;

public final class ClassDescriptorResolver {
    public final PackageFragmentProvider packageFragmentProvider;
    public final JavaResolverCache javaResolverCache;

    public ClassDescriptorResolver(PackageFragmentProvider packageFragmentProvider, JavaResolverCache javaResolverCache) {
        Intrinsics.checkNotNullParameter(packageFragmentProvider, "packageFragmentProvider");
        Intrinsics.checkNotNullParameter(javaResolverCache, "javaResolverCache");
        this.packageFragmentProvider = packageFragmentProvider;
        this.javaResolverCache = javaResolverCache;
    }

    public final PackageFragmentProvider getPackageFragmentProvider() {
        return this.packageFragmentProvider;
    }

    public final ClassDescriptor resolveClass(JavaClass javaClass) {
        Intrinsics.checkNotNullParameter(javaClass, "javaClass");

        FqName fqName = javaClass.getFqName();
        // This check runs before the outer-class branch, so a nested source class with a qualified
        // name is taken from the cache, not from its outer scope.
        if (fqName != null && javaClass.getSourceKind() == SourceKind.SOURCE) {
            return this.javaResolverCache.findClass(fqName);
        }

        // If javaClass is a nested declaration, resolve it through the outer class's scope
        JavaClass outerClass = javaClass.getOuterClass();
        if (outerClass != null) {
            ClassDescriptor outerDesc = resolveClass(outerClass);
            DeserializedType scope = outerDesc != null ? outerDesc.getDefaultType() : null;
            DeclarationDescriptor descriptor =
                    scope != null
                            ? scope.getContributedClassifier(javaClass.getName(), LookupLocation.FROM_JAVA_LOADER)
                            : null;
            // Null when the outer class can't be resolved, has no scope, or the name maps to a
            // classifier that is not a class.
            return (descriptor instanceof ClassDescriptor) ? (ClassDescriptor) descriptor : null;
        }

        if (fqName == null) {
            return null;
        }

        // Otherwise, search in the package that would contain this class
        FqName parentFq = fqName.parent();
        Intrinsics.checkNotNullExpressionValue(parentFq, "fqName.parent()");

        PackageFragmentProvider provider = this.packageFragmentProvider;

        List<PackageFragmentDescriptor> fragments = provider.getPackageFragments(parentFq);

        // Only the first fragment is searched: for a.b.C the parent a.b is used, and a class
        // present only in a later fragment is not returned.
        PackageFragmentDescriptor packageFragment = CollectionUtils2.firstOrNull(fragments);

        return packageFragment != null ? packageFragment.findClass(javaClass) : null;
    }
}
