/*
 * Returns four built-in type descriptors from the module's getBuiltIns() in the order int, long,
 * byte, short. A null module fails the check first.
 */
package com.jalnolin;

import java.util.Collection;

public final class ScopeMembersKt {
    public static final Collection<ClassDescriptor2> getClassDescriptors(ModuleDescriptor2 moduleDescriptor) {
        Intrinsics.checkNotNullParameter(moduleDescriptor, "<this>");
        return EmptyLists.listOf(moduleDescriptor.getBuiltIns().getIntType(), moduleDescriptor.getBuiltIns().getLongType(), moduleDescriptor.getBuiltIns().getByteType(), moduleDescriptor.getBuiltIns().getShortType());
    }
}
