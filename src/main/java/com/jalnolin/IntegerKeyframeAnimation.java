/*
 * Specializes the keyframe animation base for Integer values, handing the keyframe list to the
 * base class and building an IntegerKeyframeState over that same list.
 */
package com.jalnolin;

import java.util.List;

public class IntegerKeyframeAnimation extends BaseKeyframeAnimation<Integer, Integer> {
    public IntegerKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override // com.jalnolin.BaseKeyframeAnimation
    public AnimationState<Integer, Integer> createKeyframe() {
        return new IntegerKeyframeState(this.keyframes);
    }
}
