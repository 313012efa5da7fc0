/*
 * Joins two float animations into one point animation. Each progress change goes to both
 * animations, their values are copied into one shared PointF, and then every listener is told.
 */
package com.jalnolin;

import android.graphics.PointF;

import java.util.Collections;

public class CombinedPointAnimation extends BaseKeyframeAnimation<PointF, PointF> {

    public final BaseKeyframeAnimation<Float, Float> xAnimation;
    public final BaseKeyframeAnimation<Float, Float> yAnimation;

    public final PointF pointValue = new PointF();

    public CombinedPointAnimation(BaseKeyframeAnimation<Float, Float> xAnimation, BaseKeyframeAnimation<Float, Float> yAnimation) {
        super(Collections.<Keyframe<PointF>>emptyList());
        this.xAnimation = xAnimation;
        this.yAnimation = yAnimation;
        // Seeds pointValue from both animations at once, so getValue holds real coordinates before
        // any later setProgress.
        setProgress(getProgress());
    }

    @Override
    public void setProgress(float progress) {
        xAnimation.setProgress(progress);
        yAnimation.setProgress(progress);
        pointValue.set(xAnimation.getValue(), yAnimation.getValue());

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public PointF getValue() {
        return valueAt(null, 0);
    }

    /**
     * Ignores both arguments and returns the same mutable PointF each time, so a caller holding it
     * sees it change on the next setProgress.
     */
    @Override
    public PointF valueAt(Keyframe<PointF> keyframe, float keyframeProgress) {
        return pointValue;
    }
}
