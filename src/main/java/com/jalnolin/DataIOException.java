/*
 * An IOException subtype that carries only a message string.
 */
package com.jalnolin;

import java.io.IOException;

public final class DataIOException extends IOException {
    public DataIOException(String s) {
        super(s);
    }
}
