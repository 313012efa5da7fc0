/*
 * A LinearLayout whose own drawing is scaled uniformly about its centre by a factor set through
 * setScaleBoth.
 */
package com.jalnolin.jkbmpay.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public float scale = 1f;

    @Override
    public void onDraw(Canvas canvas) {
        // The pivot uses integer division, so a width of 301 gives a pivot of 150.
        canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    /**
     * Stores the factor and invalidates so that onDraw runs again; 1 means unscaled.
     */
    public void setScaleBoth(float inScale) {
        scale = inScale;
        invalidate();
    }
}
