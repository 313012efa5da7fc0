/*
 * Stores the Matrix obtained from the wrapped transformer for a given size and rotation. Updates
 * must run on the main thread and are made under this object's lock. A zero width or height sets
 * the matrix to null instead of computing one.
 */
package com.jalnolin;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Size;

public class PreviewTransformer extends BaseTransformer {
    public static final PointF DEFAULT_POINT = new PointF(2.0f, 2.0f);
    public Matrix matrix;
    public final androidx.camera.view.b transformer;

    public PreviewTransformer(androidx.camera.view.b transformer) {
        this.transformer = transformer;
    }

    public void updateTransform(Size size, int rotation) {
        ThreadUtils.assertMainThread();
        synchronized (this) {
            if (size.getWidth() == 0 || size.getHeight() == 0) {
                this.matrix = null;
            } else {
                this.matrix = this.transformer.c(size, rotation);
            }
        }
    }
}
