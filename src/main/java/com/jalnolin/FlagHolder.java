/*
 * A mutable, serializable boolean box whose text form is just true or false.
 */
package com.jalnolin;

import java.io.Serializable;

public final class FlagHolder implements Serializable {
    public boolean flag;

    public final String toString() {
        return String.valueOf(this.flag);
    }
}
