/*
 * Gives the ScaleXY value at a point inside a keyframe. A registered valueCallback gets the first
 * chance to return a value; if there is none, or it returns null, the x and y scales are each
 * computed with MiscUtils.k from start, end and progress.
 */
package com.jalnolin;

import java.util.List;

public class KeyframeValueInterpolator extends KeyframeAnimation<ScaleXY> {
    /**
     * The same instance is returned on every default call, so a caller that keeps it sees it
     * change on the next call.
     */
    public final ScaleXY reusableValue = new ScaleXY();

    public KeyframeValueInterpolator(List<Keyframe<ScaleXY>> keyframes) {
        super(keyframes);
    }

    @Override
    public ScaleXY i(Keyframe<ScaleXY> keyframe, float keyframeProgress) {
        if (keyframe.startValue != null && keyframe.endValue != null) {
            ScaleXY startValue = (ScaleXY)keyframe.startValue;
            ScaleXY endValue = (ScaleXY)keyframe.endValue;
            if (this.valueCallback != null) {
                ScaleXY value = (ScaleXY)this.valueCallback.b(keyframe.startFrame, keyframe.endFrame, startValue, endValue, keyframeProgress, this.e(), this.f());
                // A null from the callback falls through to the default computation instead of
                // being returned.
                if (value != null) {
                    return value;
                }
            }

            this.reusableValue.d(MiscUtils.k(startValue.getScaleX(), endValue.getScaleX(), keyframeProgress), MiscUtils.k(startValue.getScaleY(), endValue.getScaleY(), keyframeProgress));
            return this.reusableValue;
        } else {
            // A keyframe missing its start or end value cannot be computed, so it throws.
            throw new IllegalStateException("Missing values for keyframe.");
        }
    }
}
