/*
 * Builds android.graphics.Matrix transforms between image rectangles by passing through a
 * normalized square from -1 to 1, and checks rotation and aspect-ratio compatibility.
 * rotatedRectToMatrix maps a source rectangle into that square, rotates it there, then reuses
 * unitRectToMatrix to map it out to the destination.
 */
package com.jalnolin;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;
import android.view.Surface;

public class ImageMatrixUtils {

    public static final RectF UNIT_RECT = new RectF(-1, -1, 1, 1);

    public static Matrix rectToMatrix(Rect r) {
        return unitRectToMatrix(new RectF(r));
    }

    /**
     * Stretches the square onto dstRectF without keeping aspect; for a destination of
     * (0,0,100,200), (-1,-1) goes to (0,0) and (0,0) goes to (50,100).
     */
    public static Matrix unitRectToMatrix(RectF dstRectF) {
        Matrix mat = new Matrix();
        mat.setRectToRect(UNIT_RECT, dstRectF, Matrix.ScaleToFit.FILL);
        return mat;
    }

    public static Matrix rotatedRectToMatrix(RectF srcRectF, RectF dstRectF, int rotationDegrees) {
        Matrix mat = new Matrix();
        mat.setRectToRect(srcRectF, UNIT_RECT, Matrix.ScaleToFit.FILL);
        // Rotating inside the square turns about its centre, the origin, so the image spins in
        // place before being mapped out.
        mat.postRotate(rotationDegrees);
        mat.postConcat(unitRectToMatrix(dstRectF));
        return mat;
    }

    public static boolean isSideways(int rotationDegrees) {
        switch (rotationDegrees) {
            case 0:
            case 180:
                return false;
            case 90:
            case 270:
                return true;
            default:
                throw new IllegalArgumentException("Invalid rotation degrees: " + rotationDegrees);
        }
    }


    /**
     * Returns whether two sizes have "matching" aspect ratios.
     * <p>
     * To account for rounding errors, a fuzzy match is used for any size not flagged as exact.
     */
    public static boolean aspectRatiosMatch(
            Size a, boolean aExact, Size b, boolean bExact) {
        float aMin, aMax, bMin, bMax;
        if (aExact) {
            aMin = aMax = a.getWidth() / (float) a.getHeight();
        } else {
            // Widens the ratio by one pixel each way; 640x480 gives a range of about 1.328 to
            // 1.338.
            aMax = (a.getWidth() + 1f) / (a.getHeight() - 1f);
            aMin = (a.getWidth() - 1f) / (a.getHeight() + 1f);
        }

        if (bExact) {
            bMin = bMax = b.getWidth() / (float) b.getHeight();
        } else {
            bMax = (b.getWidth() + 1f) / (b.getHeight() - 1f);
            bMin = (b.getWidth() - 1f) / (b.getHeight() + 1f);
        }

        // True when the two ratio ranges overlap.
        return aMax >= bMin && bMax >= aMin;
    }

    public static int rotationIndexToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                throw new IllegalStateException("Unexpected rotation value " + rotation);
        }
    }

}
