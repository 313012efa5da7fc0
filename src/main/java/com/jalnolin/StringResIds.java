/*
 * Holds two public integer constants named as string resource identifiers.
 */
package com.jalnolin;

public final class StringResIds {
    public final static int firstStringRes = 2131821044;
    public final static int secondStringRes = 2131821045;
}
