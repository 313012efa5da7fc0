/*
 * Holds a single fixed integer layout identifier as a public static constant.
 */
package com.jalnolin;

public final class LayoutIds {

  public static final int layoutId = 2131558406;
}
