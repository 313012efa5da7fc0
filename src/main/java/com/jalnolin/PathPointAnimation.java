/*
 * Moves a point along each keyframe's path, placing it at the keyframe progress times the path's
 * length. A value callback can supply the point instead. The measured path and the returned point
 * object are reused from one call to the next.
 */
package com.jalnolin;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.List;

public class PathPointAnimation extends KeyframeAnimation<PointF> {
  public final PointF pointValue = new PointF();
  public final float[] positionBuffer = new float[2];
  public PathMeasure pathMeasure = new PathMeasure();
  public PathKeyframe lastPathKeyframe;

  public PathPointAnimation(List<? extends Keyframe<PointF>> keyframes) {
    super(keyframes);
  }

  @Override
  public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
    PathKeyframe pathKeyframe = (PathKeyframe)keyframe;
    Path path = pathKeyframe.getPath();
    if (path == null) {
      return keyframe.startValue;
    }
    if (valueCallback != null) {
      PointF point = (PointF) valueCallback.getValueInternal(
          pathKeyframe.startFrame,
          pathKeyframe.endFrame,
          pathKeyframe.startValue,
          pathKeyframe.endValue,
          getLinearCurrentKeyframeProgress(),
          keyframeProgress,
          getProgress());
      if (point != null) {
        return point;
      }
    }

    // The PathMeasure is reset only when the keyframe changes. lastPathKeyframe records which
    // keyframe's path it currently holds.
    if (lastPathKeyframe != pathKeyframe) {
      pathMeasure.setPath(path, false);
      lastPathKeyframe = pathKeyframe;
    }

    float length = pathMeasure.getLength();
    // Example: progress 0.25 on a path of length 200 gives distance 50.
    float distance = keyframeProgress * length;
    pathMeasure.getPosTan(distance, positionBuffer, null);
    pointValue.set(positionBuffer[0], positionBuffer[1]);
    // The same PointF is returned on every call, so a caller that wants to keep a value must copy
    // it before the next call.
    return pointValue;
  }
}
