/*
 * Three filter modes; copyValues returns a new array of them in declaration order on every call.
 */
package com.jalnolin;

public enum SyntheticFilter {
    ALL, ONLY_NON_SYNTHESIZED, NONE;

    public static final SyntheticFilter[] copyValues() {
        return new SyntheticFilter[]{ALL, ONLY_NON_SYNTHESIZED, NONE};
    }
}
