package com.jalnolin;

/**
 * Represents the current focus state.
 */
public enum FocusState {

    /**
     * Declaration order fixes ordinal(); reordering these constants changes those values.
     */
    UNKNOWN,
    INACTIVE,
    SCANNING,
    PASSIVE_FOCUSED,
    PASSIVE_NOT_FOCUSED,
    LOCKED_FOCUSED,
    LOCKED_NOT_FOCUSED;
}
