/*
 * Keyframe animation over GradientColors whose state object is a ValueAnimationState built on the
 * inherited keyframes.
 */
package com.jalnolin;

import java.util.List;

public class ValueKeyframeAnimation extends BaseKeyframeAnimation<GradientColors, GradientColors> {
    public ValueKeyframeAnimation(List<Keyframe<GradientColors>> list) {
        super(list);
    }

    @Override
    public AnimationState<GradientColors, GradientColors> createAnimationState() {
        return new ValueAnimationState(this.keyframes);
    }
}
