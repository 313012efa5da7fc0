/*
 * Function object that returns the boolean type from a BuiltInTypes instance, null-checking both
 * its argument and the result; INSTANCE is the shared copy that BooleanChecker uses.
 */
package com.jalnolin;

public final class BooleanTypeProvider extends LambdaBase<TypeModel> implements UnaryFunction<BuiltInTypes, TypeModel> {
    public static final BooleanTypeProvider INSTANCE = new BooleanTypeProvider();

    public BooleanTypeProvider() {
        super(1);
    }

    @Override
    public final TypeModel apply(BuiltInTypes builtIns) {
        NullChecks.checkNotNullParameter(builtIns, "$this$null");
        SimpleTypeModel type = builtIns.getBooleanType();
        NullChecks.checkNotNullExpressionValue(type, "booleanType");
        return type;
    }
}
