/*
 * Lists three type-check modes; allModes returns a new array of them in declaration order.
 */
package com.jalnolin;

public enum TypeCheckMode {
    FOR_SUBTYPING,
    FOR_INCORPORATION,
    FROM_EXPRESSION;

    TypeCheckMode() {
    }

    public static final TypeCheckMode[] allModes() {
        return new TypeCheckMode[]{FOR_SUBTYPING, FOR_INCORPORATION, FROM_EXPRESSION};
    }
}
