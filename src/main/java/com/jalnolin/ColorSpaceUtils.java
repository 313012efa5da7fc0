/*
 * Converts between Android colour ints, CIE XYZ and CIE L* lightness. It uses sRGB linearisation,
 * the RGB_TO_XYZ matrix and the D65 white point in WHITE_POINT. lightnessFromColor chains
 * yFromColor into lightnessFromY. colorFromLightness runs the other way and hands scaled XYZ to
 * ColorConverter.colorFromXyz.
 */
package com.jalnolin;

import android.graphics.Color;

public final class ColorSpaceUtils {
    public static final float[][] ADAPTATION_MATRIX = {{0.401288F, 0.650173F, -0.051461F}, {-0.250268F, 1.204414F, 0.045854F},
            {-0.002079F, 0.048952F, 0.953127F}};
    public static final float[][] ADAPTATION_MATRIX_INVERSE = {{1.8620678F, -1.0112547F, 0.14918678F}, {0.38752654F, 0.62144744F, -0.00897398F},
            {-0.0158415F, -0.03412294F, 1.0499644F}};
    public static final float[] WHITE_POINT = {95.047F, 100.0F, 108.883F};
    public static final float[][] RGB_TO_XYZ = {{0.41233894F, 0.35762063F, 0.18051042F}, {0.2126F, 0.7152F, 0.0722F},
            {0.01932141F, 0.11916382F, 0.9503448F}};

    // Converts an L* lightness into a colour; below 1 gives black, above 99 gives white
    public static int colorFromLightness(float lightness) {
        // Lightness below 1 returns opaque black (0xFF000000) and lightness above 99 returns
        // opaque white (0xFFFFFFFF), without going through XYZ.
        if (lightness < 1.0F) {
            return -16777216;
        }
        if (lightness > 99.0F) {
            return -1;
        }
        // Inverts L* = 116·f − 16. For example, lightness 50 gives fy ≈ 0.5690 and a cube of ≈
        // 0.1842, so Y ≈ 18.42 after scaling by the white point.
        float fy = (lightness + 16.0F) / 116.0F;
        float y = lightness > 8.0F ? fy * fy * fy : lightness / 903.2963F;
        float cube = fy * fy * fy;
        // 0.008856452 and 903.2963 are the CIE L* epsilon and kappa constants; below epsilon, the
        // linear segment replaces the cube.
        boolean aboveEpsilon = cube > 0.008856452F;
        float x = aboveEpsilon ? cube : (fy * 116.0F - 16.0F) / 903.2963F;
        float z = aboveEpsilon ? cube : (fy * 116.0F - 16.0F) / 903.2963F;
        float[] whitePoint = WHITE_POINT;
        return ColorConverter.colorFromXyz(x * whitePoint[0], y * whitePoint[1], z * whitePoint[2]);
    }

    public static float lightnessFromColor(int color) {
        return lightnessFromY(yFromColor(color));
    }

    // Converts a Y value (0..100) into L* lightness
    public static float lightnessFromY(float y) {
        float ratio = y / 100.0F;
        // Dark values use the linear segment. For example, y 18.42 takes the cube-root branch:
        // cbrt(0.1842) ≈ 0.569, and 0.569 × 116 − 16 ≈ 50, which undoes colorFromLightness.
        if (ratio <= 0.008856452F) {
            return ratio * 903.2963F;
        }
        return (float) Math.cbrt(ratio) * 116.0F - 16.0F;
    }

    public static float lerp(float start, float end, float amount) {
        return start + (end - start) * amount;
    }

    // Linearizes an 8-bit sRGB channel to the 0..100 range
    public static float linearizeChannel(int channel) {
        float normalized = channel / 255.0F;
        // Undoes the sRGB transfer curve. For example, 255 gives 100, and 10 gives 0.0392 / 12.92
        // × 100 ≈ 0.30 through the linear branch.
        return (normalized <= 0.04045F ? normalized / 12.92F : (float) Math.pow((normalized + 0.055F) / 1.055F, 2.4000000953674316)) * 100.0F;
    }

    public static float[] xyzFromColor(int color) {
        float red = linearizeChannel(Color.red(color));
        float green = linearizeChannel(Color.green(color));
        float blue = linearizeChannel(Color.blue(color));
        float[][] matrix = RGB_TO_XYZ;
        float[] row0 = matrix[0];
        float x = row0[0] * red + row0[1] * green + row0[2] * blue;
        float[] row1 = matrix[1];
        float y = row1[0] * red + row1[1] * green + row1[2] * blue;
        float[] row2 = matrix[2];
        return new float[]{x, y, red * row2[0] + green * row2[1] + blue * row2[2]};
    }

    public static float yFromColor(int color) {
        float red = linearizeChannel(Color.red(color));
        float green = linearizeChannel(Color.green(color));
        float blue = linearizeChannel(Color.blue(color));
        // Only the luminance row is summed here, which skips the X and Z work that xyzFromColor
        // does.
        float[] row = RGB_TO_XYZ[1];
        return red * row[0] + green * row[1] + blue * row[2];
    }

    public static float yFromLightness(float lightness) {
        // Same inverse as in colorFromLightness, but computed in double and scaled to 0..100. For
        // example, 50 gives (66/116)^3 × 100 ≈ 18.42.
        return (lightness > 8.0F ? (float) Math.pow((lightness + 16.0) / 116.0, 3.0) : lightness / 903.2963F) * 100.0F;
    }
}
