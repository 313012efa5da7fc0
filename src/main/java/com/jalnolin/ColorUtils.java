/*
 * Converts single colour channels between sRGB-encoded and linear values, and blends two packed
 * ARGB colours. The blend decodes each RGB byte to linear light, interpolates there, and
 * re-encodes the result, while alpha is interpolated directly.
 */
package com.jalnolin;

public class ColorUtils {

  /**
   * Decodes an sRGB channel in 0..1 to linear light. Values up to the 0.04045 threshold use a
   * straight division; values above it use the 2.4 power curve.
   */
  public static float srgbToLinear(float component) {
    if (component <= 0.04045f) {
      return component / 12.92f;
    } else {
      return (float) Math.pow((component + 0.055f) / 1.055f, 2.4f);
    }
  }

  /**
   * Inverse of srgbToLinear, with the switch point at 0.0031308 on the linear side.
   */
  public static float linearToSrgb(float component) {
    if (component <= 0.0031308f) {
      return component * 12.92f;
    } else {
      return (float) (1.055f * Math.pow(component, 1.f / 2.4f) - 0.055f);
    }
  }

  /** Blend 32-bit representation of two ARGB colors using alpha. */
  public static int blendArgb(float fraction, int startInt, int endInt) {
    // Identical colours return at once, so the round trip through the curves cannot shift them.
    if (startInt == endInt) {
      return startInt;
    }
    float startA = ((startInt >> 24) & 0xff) / 255.0f;
    float startR = srgbToLinear(((startInt >> 16) & 0xff) / 255.0f);
    float startG = srgbToLinear(((startInt >> 8) & 0xff) / 255.0f);
    float startB = srgbToLinear((startInt & 0xff) / 255.0f);

    float endA = ((endInt >> 24) & 0xff) / 255.0f;
    float endR = srgbToLinear(((endInt >> 16) & 0xff) / 255.0f);
    float endG = srgbToLinear(((endInt >> 8) & 0xff) / 255.0f);
    float endB = srgbToLinear((endInt & 0xff) / 255.0f);

    // Interpolate in linear space, then convert back to sRGB
    startR = linearToSrgb(startR + ((endR - startR) * fraction));
    startG = linearToSrgb(startG + ((endG - startG) * fraction));
    startB = linearToSrgb(startB + ((endB - startB) * fraction));
    // Alpha is interpolated as stored, without the sRGB curve.
    startA = startA + ((endA - startA) * fraction);

    startA = startA * 255.0f;
    startR = startR * 255.0f;
    startG = startG * 255.0f;
    startB = startB * 255.0f;

    // Expects fraction in 0..1, because the rounded channels are not masked. Example: black to
    // white at 0.5 gives linear 0.5, which re-encodes to about 0.735; times 255 that rounds to 188
    // for each colour channel.
    return Math.round(startA) << 24 | Math.round(startR) << 16 | Math.round(startG) << 8 | Math.round(startB);
  }
}
