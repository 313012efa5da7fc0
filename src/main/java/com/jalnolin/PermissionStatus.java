package com.jalnolin;

/**
 * Possible outcomes of a permission check.
 */
public enum PermissionStatus {
    GRANTED,
    DENIED,
    /**
     * A third outcome, kept separate from DENIED.
     */
    NOT_FOUND
}
