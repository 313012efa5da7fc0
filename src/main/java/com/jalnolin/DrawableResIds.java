/*
 * Holds two integer drawable resource ids as named constants.
 */
package com.jalnolin;

public final class DrawableResIds {


  public static final int PRIMARY = 2131165284;
  public static final int SECONDARY = 2131165285;

}
