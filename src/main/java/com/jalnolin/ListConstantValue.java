/*
 * A constant value that wraps a list of constant values and computes its type from a module
 * through the supplied function instead of storing it. getType runs that function on every call.
 * It passes the result to reportType unless the result is an error or placeholder type.
 */
package com.jalnolin;

import java.util.List;

/**
 * Constant value holding a list of constant values whose type is computed by {@code computeType}.
 */
public class ListConstantValue extends ConstantValue<List<? extends ConstantValue<?>>> {

    public final Function1<ModuleDescriptor, ClassDescriptor> computeType;

    public ListConstantValue(List<? extends ConstantValue<?>> value,
            Function1<? super ModuleDescriptor, ? extends ClassDescriptor> computeType) {
        super(value);
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(computeType, "computeType");
        // The cast drops the wildcard bounds so the function can be invoked with a
        // ModuleDescriptor and yields a ClassDescriptor.
        this.computeType = (Function1<ModuleDescriptor, ClassDescriptor>) computeType;
    }

    @Override
    public ClassDescriptor getType(ModuleDescriptor module) {
        Intrinsics.checkNotNullParameter(module, "module");
        ClassDescriptor type = computeType.invoke(module);
        if (!DescriptorUtils.isErrorType(type) && !DescriptorUtils.isPlaceholderType(type)) {
            DescriptorUtils.reportType(type);
        }
        return type;
    }
}
