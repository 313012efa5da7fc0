/*
 * Immutable integer insets for four sides, with converters to and from Android Rect and Insets.
 * The of() factory is the path that max() and the converters all take. It hands back the shared
 * NONE instance for all-zero input, so such results can be matched against NONE by reference.
 * equals still compares values, so a zero instance built directly with the constructor also equals
 * NONE.
 */
package com.jalnolin;

import android.graphics.Insets;
import android.graphics.Rect;

public final class EdgeInsets {
  public static final EdgeInsets NONE = new EdgeInsets(0, 0, 0, 0);

  public final int left;
  public final int top;
  public final int right;
  public final int bottom;

  /**
   * Insets.of exists only from Android API level 29, so the one direct call to it is kept inside
   * this nested class.
   */
  public static class PlatformApi {
    public static android.graphics.Insets create(int left, int top, int right, int bottom) {
      return android.graphics.Insets.of(left, top, right, bottom);
    }
  }

  public EdgeInsets(
      int left,
      int top,
      int right,
      int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

    // Returns NONE when all values are zero, otherwise a new instance with the given values.
    public static EdgeInsets of(int left, int top, int right, int bottom) {
        if (left != 0 || top != 0 || right != 0 || bottom != 0) {
            return new EdgeInsets(left, top, right, bottom);
        }
        return NONE;
    }

    // Returns the larger value of each side of the two insets.
    public static EdgeInsets max(EdgeInsets first, EdgeInsets second) {
        // Example: (4,10,0,2) and (6,3,0,2) give (6,10,0,2); two NONE inputs yield NONE again
        // through of().
        return EdgeInsets.of(Math.max(first.left, second.left),
                Math.max(first.top, second.top),
                Math.max(first.right, second.right),
                Math.max(first.bottom, second.bottom));
    }

  // Returns an instance from the sides of the given Rect.
    public static EdgeInsets fromRect(Rect rect) {
        // Copies the Rect's four fields as they are, so Rect(10,20,30,40) gives left 10, top 20,
        // right 30, bottom 40; an all-zero Rect maps to NONE.
        return EdgeInsets.of(rect.left, rect.top, rect.right, rect.bottom);
    }

  public static EdgeInsets fromInsets(android.graphics.Insets insets) {
    // All-zero platform insets come back as the shared NONE rather than a new object.
    return EdgeInsets.of(insets.left, insets.top, insets.right, insets.bottom);
  }

  // Converts this instance to a platform Insets instance.
    public android.graphics.Insets toPlatformInsets() {
        return PlatformApi.create(left, top, right, bottom);
    }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    EdgeInsets insets = (EdgeInsets) o;

    return bottom == insets.bottom
        && left == insets.left
        && right == insets.right
        && top == insets.top;
  }

  @Override
  public int hashCode() {
    // Folds left, top, right and bottom in that order with multiplier 31, using the same fields as
    // equals so equal insets hash alike; NONE hashes to 0.
    int result = left;
    result = 31 * result + top;
    result = 31 * result + right;
    result = 31 * result + bottom;
    return result;
  }

  @Override
  public String toString() {
    return "Insets{"
        + "left=" + left
        + ", top=" + top
        + ", right=" + right
        + ", bottom=" + bottom
        + '}';
  }
}
