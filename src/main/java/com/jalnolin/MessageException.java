/*
 * Unchecked exception carrying only a message, passed straight to RuntimeException.
 */
package com.jalnolin;

public final class MessageException extends RuntimeException {
    public MessageException(String message) {
        super(message);
    }
}
