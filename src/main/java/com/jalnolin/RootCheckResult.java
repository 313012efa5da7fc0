package com.jalnolin;

/**
 * Outcome of RootChecker.check: ALL_OK, or the first sign of root that was found.
 */
public enum RootCheckResult {
    ALL_OK,
    TEST_KEYS,
    SU_BINARY,
    ROOT_APP
}
