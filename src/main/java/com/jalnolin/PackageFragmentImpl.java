package com.jalnolin;

/**
 * A package fragment of a module
 */
public final class PackageFragmentImpl extends PackageFragmentBase {

    public PackageFragmentImpl(final ModuleDescriptor2 module, final FqName fqName) {
        super(checkArguments(module, fqName), fqName);
    }

    // Null-checks both parameters, module first, before the super constructor runs.
    private static ModuleDescriptor2 checkArguments(final ModuleDescriptor2 module, final FqName fqName) {
        Intrinsics.checkNotNullParameter(module, "module");
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        return module;
    }

    @Override
    public MemberScope2.EmptyMemberScope getKind() {
        // Every instance reports the shared EMPTY scope, whatever its module or name.
        return MemberScope2.EmptyMemberScope.EMPTY;
    }

}
