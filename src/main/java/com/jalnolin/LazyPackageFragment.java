/*
 * Abstract base for a package fragment. It stores the given ValueFactory, answers name lookups
 * through its member scope, and leaves subpackage computation and class descriptors to subclasses.
 */
package com.jalnolin;

public abstract class LazyPackageFragment extends PackageFragmentBase {
    public final ValueFactory storageManager;

    public LazyPackageFragment(FqName fqName, ValueFactory storageManager,
                               ModuleDescriptor2 module) {
        // Java requires super first, so the base constructor receives the arguments before the
        // null checks below run.
        super(module, fqName);
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        Intrinsics.checkNotNullParameter(storageManager, "storageManager");
        Intrinsics.checkNotNullParameter(module, "module");
        this.storageManager = storageManager;
    }

    public abstract void computeSubpackages(NameFilter nameFilter);

    /**
     * Returns true only when the member scope is a NamedMemberScope whose name set contains the
     * name. Any other scope type gives false.
     */
    public boolean containsName(Name name) {
        Intrinsics.checkNotNullParameter(name, "name");
        MemberScope2 packageScope = getMemberScope();
        return packageScope instanceof NamedMemberScope && ((NamedMemberScope) packageScope).getNames().contains(name);
    }

    public abstract ProviderFactory getClassDescriptors();
}
