/*
 * Unchecked exception carrying only a message, catchable as an IllegalStateException.
 */
package com.jalnolin;

public final class AppStateException extends IllegalStateException {
    public AppStateException(String message) {
        super(message);
    }
}
