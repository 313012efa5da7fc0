/*
 * Tests whether a function descriptor's return type equals one built-in type picked by a selector,
 * and names the test "must return" plus the type name. The selector runs on the built-ins resolved
 * from that same descriptor. Nested singletons pair Int, Boolean and Unit with the matching
 * provider's INSTANCE.
 */
package com.jalnolin;

public abstract class ReturnTypeChecker implements FunctionNameProvider {
    public final String name;
    public final UnaryFunction<BuiltInTypes, TypeModel> typeSelector;
    public final String expectation;

    public ReturnTypeChecker(String s, UnaryFunction<? super BuiltInTypes, ? extends TypeModel> typeSelector) {
        this.name = s;
        // Unchecked cast: the wildcard selector is stored as an exact UnaryFunction<BuiltInTypes,
        // TypeModel> so that it can be applied directly.
        this.typeSelector = (UnaryFunction<BuiltInTypes, TypeModel>) typeSelector;
        this.expectation = "must return " + s;
    }

    @Override
    public String getDefaultName() {
        return this.expectation;
    }

    @Override
    public boolean isExcluded(BaseViewContract functionDescriptor) {
        NullChecks.checkNotNullParameter(functionDescriptor, "functionDescriptor");
        // True when the two types are equal; for example, IntChecker gives true for a descriptor
        // returning Int.
        return NullChecks.areEqual(functionDescriptor.getReturnType(), this.typeSelector.apply(ClassIdResolver.builtInsOf(functionDescriptor)));
    }

    @Override
    public String getCustomName(BaseViewContract functionDescriptor) {
        return FunctionNameProvider.DefaultImpls.getNameOrNull(this, functionDescriptor);
    }

    public static final class IntChecker extends ReturnTypeChecker {
        public static final IntChecker INT_CHECKER = new IntChecker();

        public IntChecker() {
            super("Int", IntTypeProvider.INSTANCE, null);
        }
    }

    public static final class BooleanChecker extends ReturnTypeChecker {
        public static final BooleanChecker BOOLEAN_CHECKER = new BooleanChecker();

        public BooleanChecker() {
            super("Boolean", BooleanTypeProvider.INSTANCE, null);
        }
    }

    public static final class UnitChecker extends ReturnTypeChecker {
        public static final UnitChecker UNIT_CHECKER = new UnitChecker();

        public UnitChecker() {
            super("Unit", UnitTypeProvider.INSTANCE, null);
        }
    }

    /**
     * Subclasses pass null here; the holder is ignored and the call forwards to the two-argument
     * constructor.
     */
    public ReturnTypeChecker(String s, UnaryFunction typeSelector, NoOpHolder holder) {
        this(s, (UnaryFunction<? super BuiltInTypes, ? extends TypeModel>) typeSelector);
    }
}
