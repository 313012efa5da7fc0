/*
 * Holds one fixed int constant, dimenId, for other code to read.
 */
package com.jalnolin;

public final class DimenIds {

    public static final int dimenId = 2131820679;
}
