/*
 * Content that draws onto a Canvas under a Matrix and alpha, and reports its bounds into a RectF.
 */
package com.jalnolin;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface DrawingContent extends Content {
    void drawLayer(Canvas canvas, Matrix matrix, int alpha);

    void applyBounds(RectF outBounds, Matrix matrix, boolean applyStrokeWidth);
}
