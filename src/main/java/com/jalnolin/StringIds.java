/*
 * Holds one fixed int constant, stringId, for other code to read.
 */
package com.jalnolin;

public final class StringIds {

    public static final int stringId = 2131299647;
}
