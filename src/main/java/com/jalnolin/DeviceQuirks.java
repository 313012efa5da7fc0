/*
 * Identifies specific devices from Build.MANUFACTURER and Build.DEVICE, compared ignoring case.
 * hasKnownQuirk is true when either check matches.
 */
package com.jalnolin;

import android.os.Build;

public class DeviceQuirks implements OptionsProvider{

  public static boolean isOppoOp4e75l1() {
    return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) && "OP4E75L1".equalsIgnoreCase(Build.DEVICE);
  }

  public static boolean isSamsungLegacyDevice() {
    // Either of the two device codes matches.
    return "SAMSUNG".equalsIgnoreCase(Build.MANUFACTURER) &&
        ("F2Q".equalsIgnoreCase(Build.DEVICE) || "Q2Q".equalsIgnoreCase(Build.DEVICE));
  }

  public static boolean hasKnownQuirk() {
    return isSamsungLegacyDevice() || isOppoOp4e75l1();
  }
}
