/*
 * Unchecked exception that takes a message, or a message and an underlying cause.
 */
package com.jalnolin;

public class AppRuntimeException2 extends RuntimeException {
    public AppRuntimeException2(String message) {
        super(message);
    }

    public AppRuntimeException2(String message, Throwable cause) {
        super(message, cause);
    }
}
