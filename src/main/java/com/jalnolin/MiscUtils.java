/*
 * Static math helpers for clamping, range checks, linear interpolation and floored division and
 * modulo, plus conversion of a CubicPath into an Android Path. buildPath keeps the previous vertex
 * in the static tempPoint, which every call overwrites.
 */
package com.jalnolin;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

public class MiscUtils {
  public static PointF tempPoint = new PointF();

  public static PointF addPoints(PointF point1, PointF point2) {
    return new PointF(point1.x + point2.x, point1.y + point2.y);
  }

  /**
   * The argument order is value, min, max; if min exceeds max, min wins: clampInt(5, 10, 0)
   * returns 10.
   */
  public static double clampDouble(double d, double d2, double d3) {
    return Math.max(d2, Math.min(d3, d));
  }

  public static float clampFloat(float f, float f2, float f3) {
    return Math.max(f2, Math.min(f3, f));
  }

  public static int clampInt(int i, int i2, int i3) {
    return Math.max(i2, Math.min(i3, i));
  }

  public static boolean isInRange(float f, float f2, float f3) {
    return f >= f2 && f <= f3;
  }

  /**
   * Example: -7 / 2 truncates to -3; the signs differ and -3 * 2 is not -7, so the result is -4. A
   * y of 0 throws ArithmeticException.
   */
  public static int floorDiv(int x, int y) {
    int r = x / y;
    // if the signs are different and modulo not zero, round down
    if ((x ^ y) < 0 && (r * y != x)) {
      r--;
    }
    return r;
  }

  /**
   * Both values are truncated toward zero first: (-7.5f, 2f) becomes floorModInt(-7, 2), which is
   * -7 - 2 * -4 = 1.
   */
  public static int floorModFloat(float x, float y) {
    return floorModInt((int) x, (int) y);
  }

  /**
   * The result takes the sign of y: (7, -2) gives 7 - (-2 * -4) = -1.
   */
  public static int floorModInt(int x, int y) {
    return x - y * floorDiv(x, y);
  }

  public static void buildPath(CubicPath cubicPath, Path path) {
    path.reset();
    PointF vertex = cubicPath.getStartPoint();
    path.moveTo(vertex.x, vertex.y);
    tempPoint.set(vertex.x, vertex.y);
    for (int i = 0; i < cubicPath.getSegments().size(); i++) {
      CubicSegment cubicSegment = cubicPath.getSegments().get(i);
      PointF cp1 = cubicSegment.getControlPoint1();
      PointF cp2 = cubicSegment.getControlPoint2();
      vertex = cubicSegment.getVertex();
      // A segment whose first control point is the previous vertex and whose second is its own
      // vertex is a straight line, so it is drawn with lineTo; the comparison is exact on the
      // float values.
      if (cp1.equals(tempPoint) && cp2.equals(vertex)) {
        path.lineTo(vertex.x, vertex.y);
      } else {
        path.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, vertex.x, vertex.y);
      }
      tempPoint.set(vertex.x, vertex.y);
    }
    if (cubicPath.isClosed()) {
      path.close();
    }
  }

  /**
   * t = 0 gives the first value and t = 1 the second; t is not clamped, so values outside 0..1
   * extrapolate.
   */
  public static double lerpDouble(double d, double d2, double d3) {
    return d + d3 * (d2 - d);
  }

  public static float lerpFloat(float f, float f2, float f3) {
    return f + f3 * (f2 - f);
  }

  /**
   * The result is truncated toward zero: (0, 10, 0.25f) gives 2.
   */
  public static int lerpInt(int i, int i2, float f) {
    return (int) (i + f * (i2 - i));
  }

  public static void addIfMatches(FieldSelector fieldSelector, int i, List<FieldSelector> list,
      FieldSelector fieldSelector2, Field2 field) {
    // Only on a match is the field's name appended to the second selector, and the result of
    // resolving that against the field is added to the list.
    if (fieldSelector.matches(field.getName(), i)) {
      list.add(fieldSelector2.append(field.getName()).resolve(field));
    }
  }
}
