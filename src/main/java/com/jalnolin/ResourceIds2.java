/*
 * Declares three public int constants in one final class.
 */
package com.jalnolin;

public final class ResourceIds2 {
    public static final int idFirst = 2131297522;
    public static final int idSecond = 2131299637;
    public static final int idThird = 2131300280;
}
