/*
 * Produces float values for a keyframe animation. getFloatValue and the overridden getValue both
 * go through computeValue, which lets a registered value callback supply the result and otherwise
 * interpolates linearly between the keyframe's start and end values.
 */
package com.jalnolin;

import java.util.List;

public class FloatKeyframeAnimation extends KeyframeAnimation<Float> {
  public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
    super(keyframes);
  }

  public float getFloatValue() {
    return computeValue(
        currentKeyframe(),
        currentProgress());
  }

  public float computeValue(Keyframe<Float> keyframe, float keyframeProgress) {
    if (keyframe.startValue == null || keyframe.endValue == null) {
      throw new IllegalStateException("Missing values for keyframe.");
    }

    // A callback that returns null falls through to plain interpolation. It receives the frame
    // bounds, both values and three progress measures.
    if (valueCallback != null) {
      Float value =
          (Float) valueCallback.getValue(
              keyframe.startFrame,
              keyframe.endFrame,
              keyframe.startValue,
              keyframe.endValue,
              keyframeProgress,
              getLinearProgress(),
              getOverallProgress());
      if (value != null) {
        return value;
      }
    }

    return GeometryUtil.lerpFloat(
        keyframe.getStartValue(),
        keyframe.getEndValue(),
        keyframeProgress);
  }

  @Override
  public Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
    return computeValue(keyframe, keyframeProgress);
  }
}
