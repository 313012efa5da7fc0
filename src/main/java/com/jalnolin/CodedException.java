package com.jalnolin;

/**
 * {@link Exception} that carries an integer error code.
 */
public class CodedException extends Exception {

    /**
     * Integer code set at construction; the cause is passed to Exception.
     */
    public final int code;

    public CodedException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}
