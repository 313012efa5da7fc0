/*
 * Holds two integer constants that other code reads as dimension identifiers.
 */
package com.jalnolin;

public final class DimenIds2 {
    public static final int dimenLarge = 2131165270;

    public static final int dimenSmall = 2131165269;

}
