/*
 * Holds two consecutive integer resource identifiers as compile-time constants.
 */
package com.jalnolin;

public final class ResourceIds7 {
    public static final int firstResourceId = 2131492908;
    public static final int secondResourceId = 2131492909;
}
