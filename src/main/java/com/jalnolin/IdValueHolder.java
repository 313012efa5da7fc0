/*
 * Holds one int constant set in a static block, so it is not inlined into callers.
 */
package com.jalnolin;

public final class IdValueHolder {
    public static final int id;

    static {
        id = 2131300275;
    }
}
