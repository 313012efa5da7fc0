/*
 * A keyframe track that ignores the progress value and always returns the current keyframe's
 * stored value unchanged.
 */
package com.jalnolin;

import java.util.List;

public class ValueKeyframeAnimator extends KeyframeTrack<AnimatedValue> {
    public ValueKeyframeAnimator(List<KeyframeEntry<AnimatedValue>> keyframes) {
        super(keyframes);
    }

    @Override
    public AnimatedValue getValue(KeyframeEntry<AnimatedValue> keyframe, float keyframeProgress) {
        return keyframe.value;
    }
}
