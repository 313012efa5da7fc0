/*
 * Holds one layout resource identifier as a fixed integer constant.
 */
package com.jalnolin;

public final class ResourceIds6 {
    public static final int layoutId = 2131492891;
}
