/*
 * A keyframe animation over PointF values whose createAnimation wraps the inherited keyframes in a
 * new StaticPointAnimation on each call.
 */
package com.jalnolin;

import android.graphics.PointF;

import java.util.List;

public class PointKeyframeAnimation extends BaseKeyframeAnimation<PointF, PointF> {
  public PointKeyframeAnimation(List<Keyframe<PointF>> keyframes) {
    super(keyframes);
  }

  @Override
  public AnimationState<PointF, PointF> createAnimation(){
    return new StaticPointAnimation(keyframes);
  }
}
