package com.jalnolin;

public final class StringIds2 {
    public static final int stringResId;

    static {
        stringResId = 2131886845;
    }
}
