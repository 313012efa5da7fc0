/*
 * Function object that returns the int type from a BuiltInTypes instance, null-checking its
 * argument and the result; INSTANCE is the shared copy that IntChecker uses.
 */
package com.jalnolin;

public final class IntTypeProvider extends LambdaBase<TypeModel> implements UnaryFunction<BuiltInTypes, TypeModel> {
    public static final IntTypeProvider INSTANCE = new IntTypeProvider();

    public IntTypeProvider() {
        super(1);
    }

    @Override
    public final TypeModel apply(BuiltInTypes builtIns) {
        NullChecks.checkNotNullParameter(builtIns, "$this$null");
        SimpleTypeModel type = builtIns.getIntType();
        NullChecks.checkNotNullExpressionValue(type, "intType");
        return type;
    }
}
