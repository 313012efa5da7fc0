/*
 * Holds one layout resource id, set once in a static initializer.
 */
package com.jalnolin;

public final class ResourceIds3 {


  public static final int layoutId;

  static {
    layoutId = 2131298875;
  }

}
