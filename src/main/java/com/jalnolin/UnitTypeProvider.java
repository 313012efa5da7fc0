/*
 * Function object that returns the Unit type from a BuiltInTypes instance, null-checking its
 * argument and the result; INSTANCE is the shared copy that UnitChecker uses.
 */
package com.jalnolin;

public final class UnitTypeProvider extends LambdaBase<TypeModel> implements UnaryFunction<BuiltInTypes, TypeModel> {
    public static final UnitTypeProvider INSTANCE = new UnitTypeProvider();

    public UnitTypeProvider() {
        super(1);
    }

    @Override
    public final TypeModel apply(BuiltInTypes builtIns) {
        NullChecks.checkNotNullParameter(builtIns, "$this$null");
        SimpleTypeModel type = builtIns.getUnitType();
        NullChecks.checkNotNullExpressionValue(type, "unitType");
        return type;
    }
}
