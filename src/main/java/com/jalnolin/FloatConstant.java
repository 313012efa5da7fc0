/*
 * Constant that wraps a float, takes its type from the module's built-in float type and prints
 * itself as source-like text.
 */
package com.jalnolin;

import org.jetbrains.annotations.NotNull;

public final class FloatConstant extends ConstantValue<Float> {
    public FloatConstant(float value) {
        super(Float.valueOf(value));
    }

    @Override
    public Status2 getType(@NotNull ModuleDescriptor2 module) {
        Intrinsics.checkNotNullParameter(module, "module");
        Status2 floatType = module.getBuiltIns().getFloatType();
        Intrinsics.checkNotNullExpressionValue(floatType, "module.builtIns.floatType");
        return floatType;
    }

    @Override
    public String
    toString() {
        // A value of 1.5 prints as "1.5.toFloat()", using Java's float-to-string form.
        return getValue().floatValue() + ".toFloat()";
    }
}
