/*
 * Holds a list of version numbers on top of BaseVersion, along with an isStrict flag, and judges
 * compatibility against a fixed 1.6.0 reference. Strict versions defer to isCompatibleTo.
 * Non-strict versions pass when they share the reference's major number and their minor number is
 * at most one above the reference's.
 */
package com.jalnolin;

import java.util.Arrays;

public final class SemanticVersion extends BaseVersion {
  public final boolean isStrict;

  public static final Companion companion = new Companion(null);
  public static final SemanticVersion LANGUAGE_1_6 = new SemanticVersion(1, 6, 0);
  /**
   * UNKNOWN is built with no numbers at all.
   */
  public static final SemanticVersion UNKNOWN = new SemanticVersion();

  public SemanticVersion(int... numbers) {
    this(requireArray(numbers, "numbers"), false);
  }

  public SemanticVersion(int[] versionArray, boolean isStrict) {
    // The array is copied, so later changes to the caller's array do not alter this version.
    super(copyOfRequired(versionArray, "versionArray"));
    this.isStrict = isStrict;
  }

  // null-checks the array before handing a copy to the superclass constructor
  private static int[] copyOfRequired(int[] array, String paramName) {
    Intrinsics.checkNotNullParameter(array, paramName);
    Object copyOf = Arrays.copyOf(array, array.length);
    return (int[]) copyOf;
  }

  private static int[] requireArray(int[] array, String paramName) {
    Intrinsics.checkNotNullParameter(array, paramName);
    return array;
  }

  public boolean isCompatible() {
    int major = this.getMajor();
    boolean compatible;
    // version 1.0 is never treated as compatible
    if (major == 1 && this.getMinor() == 0) {
      compatible = false;
    } else {
      if (this.isStrict) {
        compatible = this.isCompatibleTo(LANGUAGE_1_6);
      } else {
        // Example: 1.7 passes because 7 <= 6 + 1, while 1.8 and 2.0 fail. 1.0 has already been
        // rejected above.
        compatible =
            this.getMajor() == LANGUAGE_1_6.getMajor() && this.getMinor() <= LANGUAGE_1_6.getMinor() + 1;
      }

      if (compatible) {
        compatible = true;
      } else {
        compatible = false;
      }
    }

    return compatible;
  }

  public static final class Companion {
    public Companion() {}

    public Companion(NoOpHolder marker) {
      this();
    }
  }
}
