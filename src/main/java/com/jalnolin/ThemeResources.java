/*
 * Holds one integer constant, themeResId, for other code to read.
 */
package com.jalnolin;

public final class ThemeResources {
  public static final int themeResId = 2131886637;
}
