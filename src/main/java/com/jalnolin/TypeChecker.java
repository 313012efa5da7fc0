/*
 * Checks a non-null ValueType by converting it to a simple type and matching it with TypeMatcher
 * in a new default context.
 */
package com.jalnolin;

public final class TypeChecker {
    public static final TypeChecker INSTANCE = new TypeChecker();

    public final boolean check(ValueType type) {
        ParameterChecks.checkNotNull(type, "type");
        return TypeMatcher.INSTANCE.matches(TypeContexts.DEFAULT.newContext(false, true), TypeUtils.toSimpleType(type), ((SupertypePolicy.Mode.Default) null).INSTANCE);
    }
}
