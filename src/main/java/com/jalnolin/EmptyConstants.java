/*
 * Declares a final class with no members and no state.
 */
package com.jalnolin;

public final class EmptyConstants {}
