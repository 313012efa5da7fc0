/*
 * Keyframed value whose createAnimation builds a ValueKeyframeAnimator over the keyframes list
 * passed to the base constructor.
 */
package com.jalnolin;

import java.util.List;

public class PathwayAnimation extends BaseKeyframedValue<KeyframeValue, KeyframeValue> {

  public PathwayAnimation(List<ValueKeyframe<KeyframeValue>> keyframes) {
    super(keyframes);
  }

  @Override
  public ValueKeyframeAnimator createAnimation() {
    return new ValueKeyframeAnimator(keyframes);
  }
}
