/*
 * Holds four int constants set in a static block. Because they are not constant expressions,
 * callers read them at class initialization rather than having them inlined.
 */
package com.jalnolin;

public final class DimenIds3 {
    public static final int dimenPaddingSmall;
    public static final int dimenPaddingMedium;
    public static final int dimenPaddingLarge;
    public static final int dimenPaddingXLarge;

    static {
        dimenPaddingSmall = 2131165276;
        dimenPaddingMedium = 2131165345;
        dimenPaddingLarge = 2131165347;
        dimenPaddingXLarge = 2131165348;
    }
}
