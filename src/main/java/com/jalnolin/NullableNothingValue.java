/*
 * Constant that holds null and takes its type from the module built-ins' nullable Nothing type on
 * each getType call.
 */
package com.jalnolin;

public final class NullableNothingValue extends ConstantValue<Void> {
    public NullableNothingValue() {
        super(null);
    }

    @Override
    public Status2 getType(ModuleDescriptor2 module) {
        Intrinsics.f(module, "module");
        Status2 type = module.getBuiltIns().getNullableNothingType();
        Intrinsics.e(type, "module.builtIns.nullableNothingType");
        return type;
    }
}
