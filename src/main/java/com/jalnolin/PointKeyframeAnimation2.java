/*
 * Keyframe animation over DrawState values whose l() builds a new KeyframeValueInterpolator from a
 * each time it is called.
 */
package com.jalnolin;

import java.util.List;

public class PointKeyframeAnimation2 extends BaseKeyframeAnimation<DrawState, DrawState> {

  public PointKeyframeAnimation2(List<Keyframe<DrawState>> keyframes) {
    super(keyframes);
  }

  @Override
  public AnimationState<DrawState, DrawState> l() {
    return new KeyframeValueInterpolator(a);
  }
}
