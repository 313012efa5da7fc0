/*
 * Pairs a start and end RectF with a start and end scale. The constructor sets all four, and they
 * are read through getters or the public fields.
 */
package com.jalnolin;

import android.graphics.RectF;

public class RectTransition {
    public RectF startRect;
    public RectF endRect;

    public float getEndScale() {
        return endScale;
    }

    public float startScale;

    public RectF getStartRect() {
        return startRect;
    }

    public RectF getEndRect() {
        return endRect;
    }

    public float getStartScale() {
        return startScale;
    }

    public float endScale;

    /**
     * Keeps the passed RectF references without copying, so later edits to those rectangles show
     * through.
     */
    public RectTransition(RectF startRect, RectF endRect, float startScale, float endScale) {
        this.startRect = startRect;
        this.endRect = endRect;
        this.startScale = startScale;
        this.endScale = endScale;
    }
}
