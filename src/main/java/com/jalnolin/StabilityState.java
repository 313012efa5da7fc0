package com.jalnolin;

/**
 * Defines what kind of stability modes are supported.
 */
public enum StabilityState {

    STABLE,
    FIR_UNSTABLE,
    IR_UNSTABLE;

    // Returns all stability values
    public static final StabilityState[] allStates() {
        // Returns a new array on every call in declaration order, so callers may modify it.
        return new StabilityState[]{STABLE, FIR_UNSTABLE, IR_UNSTABLE};
    }
}
