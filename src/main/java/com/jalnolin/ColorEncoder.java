/*
 * Converts CIE XYZ values to packed sRGB colors and composites ARGB colors with source-over alpha
 * blending on 0–255 integer channels. compositeColors gets the output alpha from combineAlpha
 * first, then passes it to blendChannel for each of red, green and blue.
 */
package com.jalnolin;

import android.graphics.Color;

public final class ColorEncoder {

    public static final ThreadLocal<double[]> tmpXyz = new ThreadLocal<>();

    public static int xyzToColor(double x, double y, double z) {
        // X, Y and Z are expected on a 0–100 scale, and dividing by 100 gives linear RGB near 0–1.
        // For the D65 white point (95.047, 100, 108.883), each channel comes out near 1.0.
        double linearR = (3.2406 * x +  -1.5372 * y +  -0.4986 * z) / 100.0;
        double linearG = (-0.9689 * x +  1.8758 * y +  0.0415 * z) / 100.0;
        double linearB = (0.0557 * x +  -0.2040 * y +  1.0570 * z) / 100.0;

        // Values at or below 0.0031308, negatives included, use the linear segment. The result is
        // then scaled to 0–255, rounded and clamped, so out-of-gamut input saturates.
        double r = linearR > 0.0031308
                ? 1.055 * Math.pow(linearR, 1 / 2.4d) - 0.055
                : 12.92 * linearR;
        double g = linearG > 0.0031308
                ? 1.055 * Math.pow(linearG, 1 / 2.4d) - 0.055
                : 12.92 * linearG;
        double b = linearB > 0.0031308
                ? 1.055 * Math.pow(linearB, 1 / 2.4d) - 0.055
                : 12.92 * linearB;

        return Color.rgb(
                clamp((int) Math.round(r * 255), 0, 255),
                clamp((int) Math.round(g * 255), 0, 255),
                clamp((int) Math.round(b * 255), 0, 255));
    }

    public static int combineAlpha(int colorAlpha, int alpha) {
        int alphaMod = 255 - colorAlpha;
        // Computes 255 - (255-a)(255-b)/255 with integer division. For example, 128 and 128 give
        // 255 - 127*127/255 = 255 - 63 = 192.
        alphaMod = 255 - (alphaMod * (255 - alpha) / 255);
        return alphaMod;
    }

    public static int compositeColors(int bg, int fg) {
        int srcA = Color.alpha(fg);
        int dstA = Color.alpha(bg);

        final int outA = combineAlpha(dstA, srcA);

        final int outR = blendChannel(Color.red(bg), dstA, Color.red(fg), srcA, outA);
        final int outG = blendChannel(Color.green(bg), dstA, Color.green(fg), srcA, outA);
        final int outB = blendChannel(Color.blue(bg), dstA, Color.blue(fg), srcA, outA);
        return Color.argb(outA, outR, outG, outB);
    }

    public static int blendChannel(
            int dstC, int dstA,
            int srcC, int srcA,
            int outA) {
        // outA is zero only when both alphas are zero, and returning early avoids dividing by
        // zero.
        if (outA == 0) return 0;
        final int res = (255 * srcC * srcA +
                dstC * dstA * (255 - srcA)) / (outA * 255);
        return res;
    }

    public static int clamp(int color, int min, int max) {
        return (color < min) ? min : Math.min(color, max);
    }

    /**
     * Set the alpha component of {@code color} to be {@code alpha}.
     */
    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (0x00ffffff & color) | (alpha << 24);
    }
}
