package com.jalnolin;

// Resource identifier constant.
public final class ResourceIds4 {
  /**
   * A literal resource id. It holds only while the app's resource table assigns this exact value.
   */
  public static final int resourceId = 0x7f090fb1;
}
