/*
 * Checked exception that carries an integer code alongside its message and cause.
 */
package com.jalnolin;

public class CodedException2 extends Exception {

    public final int code;

    public CodedException2(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
