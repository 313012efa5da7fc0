/*
 * Reports whether the running device's manufacturer and model, lower-cased in the US locale, match
 * a pair in a fixed set of lower-case pairs.
 */
package com.jalnolin;

import android.os.Build;
import android.util.Pair;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DeviceQuirkChecker implements OptionsProvider {
  public static final Set<Pair<String, String>> SUPPORTED_DEVICES =
      new HashSet<>(
          Arrays.asList(
              new Pair<>("sprd", "lemp")));

  /**
   * Locale.US keeps the lower-casing the same whatever the user's locale is.
   */
  public static boolean isSupportedDevice() {
    return SUPPORTED_DEVICES.contains(
        new Pair<>(
            Build.MANUFACTURER.toLowerCase(Locale.US),
            Build.MODEL.toLowerCase(Locale.US)));
  }
}
