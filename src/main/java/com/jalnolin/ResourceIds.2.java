package com.jalnolin;

/**
 * These are raw resource ids and stay valid only while the generated resource table assigns the
 * same values.
 */
public final class ResourceIds {
    public static final int firstDrawableId = 2131231464;
    public static final int secondDrawableId = 2131231465;
}
