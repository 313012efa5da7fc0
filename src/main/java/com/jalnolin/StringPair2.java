/*
 * Immutable pair of strings. Neither value is checked, so either one may be null.
 */
package com.jalnolin;

public class StringPair2 {
    public final String first;
    public final String second;

    public StringPair2(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
