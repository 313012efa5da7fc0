/*
 * Wraps a list of PointF keyframes and picks the animation type for it, passing the whole list on.
 */
package com.jalnolin;

import android.graphics.PointF;

import java.util.List;

public class PointKeyframes implements KeyframeSource<PointF, PointF> {

    public final List<Keyframe<PointF>> keyframes;

    public PointKeyframes(List<Keyframe<PointF>> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public boolean isStatic() {
        return keyframes.size() == 1 && keyframes.get(0).isStatic();
    }

    @Override
    public AnimationState<PointF, PointF> createAnimation() {
        // Only the first keyframe decides, so a static first keyframe followed by others still
        // gets StaticPointAnimation although isStatic reports false; an empty list fails here at
        // index 0.
        if (keyframes.get(0).isStatic()) {
            return new StaticPointAnimation(keyframes);
        }
        return new PathPointAnimation(keyframes);
    }

    @Override
    public List<Keyframe<PointF>> getKeyframes() {
        return keyframes;
    }
}
