/*
 * Layer that takes up no space and paints nothing: its bounds are forced to an empty rectangle and
 * its drawing does nothing.
 */
package com.jalnolin;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public class BoundsClearingShape extends BaseLayer {
    public BoundsClearingShape(Drawable2 lottieDrawable, Layer layerModel) {
        super(lottieDrawable, layerModel);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds (outBounds, parentMatrix, applyParents);
        // This runs after the base call, so whatever the base wrote is replaced by (0,0,0,0).
        outBounds.set(0, 0, 0, 0);
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    }
}
