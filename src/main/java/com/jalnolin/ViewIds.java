/*
 * Holds a single integer constant that other code reads as a view identifier.
 */
package com.jalnolin;

public final class ViewIds {
    public static final int viewId = 2131296985;

}
