/*
 * Drives a keyframed value from a progress number. setProgress clamps progress to the span of the
 * keyframes, asks a KeyframesWrapper whether the active keyframe may yield a new value, and
 * notifies listeners if so. getValue eases the progress within the current keyframe and asks the
 * subclass for the value. It reuses the last result when the wrapper reports the same keyframe and
 * progress and no value callback is set. createKeyframesWrapper picks a wrapper by keyframe count:
 * none, one, or more.
 */
package com.jalnolin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseKeyframeAnimation<K, A> {
  public final List<AnimationListener> listeners = new ArrayList<>(1);
  public final KeyframesWrapper<K> keyframesWrapper;

  public boolean disabled = false;
  public float progress = 0f;

  @Nullable public A value = null;
  /**
   * -1 marks a bound that has not been read yet; getStartProgress and getEndProgress fill these
   * from the wrapper on first use and return the stored value after that.
   */
  public float startProgress = -1.0f;
  public float endProgress = -1.0f;

  public interface AnimationListener {
    void onValueChanged();
  }

  public BaseKeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
    keyframesWrapper = createKeyframesWrapper(keyframes);
  }

  public void addUpdateListener(AnimationListener listener) {
    listeners.add(listener);
  }

  /**
   * Clamps before comparing, so with keyframes spanning 0.2 to 0.8 a call with 0.9 stores 0.8, and
   * a later call with 0.95 returns early because the clamped value is unchanged. With no keyframes
   * nothing is stored or notified.
   */
  @WorkerThread
  public void setProgress(float progress) {
    if (keyframesWrapper.isEmpty()) {
      return;
    }

    if (progress < getStartProgress()) {
      progress = getStartProgress();
    } else if (progress > getEndProgress()) {
      progress = getEndProgress();
    }

    if (progress == this.progress) {
      return;
    }
    this.progress = progress;

    // Listeners run only when the wrapper reports a possible change, so a hold keyframe that still
    // contains the new progress produces no notification.
    if (keyframesWrapper.updateKeyframe(this.progress)) {
      notifyListeners();
    }
  }

  public final float getStartProgress() {
    if (startProgress == -1f) {
      startProgress = keyframesWrapper.getStartProgress();
    }
    return startProgress;
  }

  public float getEndProgress() {
    if (endProgress == -1f) {
      endProgress = keyframesWrapper.getEndProgress();
    }
    return endProgress;
  }

  public void notifyListeners() {
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).onValueChanged();
    }
  }

  public Keyframe<K> getCurrentKeyframe() {
    {
      TraceSection.beginSection("BaseKeyframeAnimation#getCurrentKeyframe");
    }
    Keyframe<K> keyframe = keyframesWrapper.getCurrentKeyframe();
    {
      TraceSection.endSection("BaseKeyframeAnimation#getCurrentKeyframe");
    }
    return keyframe;
  }

  /**
   * A hold keyframe yields 0 without consulting its interpolator, so the subclass receives 0 for
   * that whole keyframe.
   */
  public float getInterpolatedCurrentKeyframeProgress() {
    Keyframe<K> keyframe = getCurrentKeyframe();
    if (keyframe.isHold()) {
      return 0f;
    }
    return keyframe.interpolator.getInterpolation(getLinearCurrentKeyframeProgress());
  }

  /**
   * Fraction of the way through the current keyframe before easing: for a keyframe from 0.2 to 0.6
   * and progress 0.3 it returns (0.3 - 0.2) / (0.6 - 0.2) = 0.25. After disable() it always
   * returns 0.
   */
  public float getLinearCurrentKeyframeProgress() {
    if (disabled) {
      return 0f;
    }
    Keyframe<K> keyframe = getCurrentKeyframe();
    if (keyframe.isHold()) {
      return 0f;
    }
    return (progress - keyframe.getStartProgress())
        / (keyframe.getEndProgress() - keyframe.getStartProgress());
  }

  public float getProgress() {
    return progress;
  }

  /**
   * The cache check also records the current keyframe and eased progress, so a second call with
   * nothing changed returns the stored value. A value callback forces recomputation every time.
   * With no keyframes this throws IllegalStateException, because the empty wrapper cannot supply a
   * current keyframe.
   */
  public A getValue() {
    float interpolatedKeyframeProgress = getInterpolatedCurrentKeyframeProgress();
    if (valueCallback == null && keyframesWrapper.isCached(interpolatedKeyframeProgress)) {
      return value;
    }
    value = getValue(getCurrentKeyframe(), interpolatedKeyframeProgress);
    return value;
  }

  /**
   * @param keyframe The current keyframe
   * @param keyframeProgress The progress into the current keyframe that is non-linear.
   */
  public abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);

  @Nullable
  public LottieValueCallback<A> valueCallback;

  public void setValueCallback(@Nullable LottieValueCallback<A> valueCallback) {
    if (this.valueCallback != null) {
      this.valueCallback.setAnimation(null);
    }
    this.valueCallback = valueCallback;
    if (valueCallback != null) {
      valueCallback.setAnimation(this);
    }
  }

  public void disable() {
    disabled = true;
  }

  public interface KeyframesWrapper<T> {
    boolean isEmpty();
    Keyframe<T> getCurrentKeyframe();
    /**
     * @return true if the value may have changed and listeners should be notified.
     */
    boolean updateKeyframe(float progress);
    float getStartProgress();
    float getEndProgress();
    boolean isCached(float progress);
  }

  /**
   * Used for an empty keyframe list; setProgress returns before reaching it, and only the 0 and 1
   * bounds and the no-change answer are usable, the other two methods throw.
   */
  public static final class EmptyKeyframesWrapper<T> implements KeyframesWrapper<T> {

    public EmptyKeyframesWrapper() {}

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public Keyframe<T> getCurrentKeyframe() {
      throw new IllegalStateException("not implemented");
    }

    @Override
    public boolean updateKeyframe(float progress) {
      return false;
    }

    @Override
    public float getStartProgress() {
      return 0;
    }

    @Override
    public float getEndProgress() {
      return 1;
    }

    @Override
    public boolean isCached(float progress) {
      throw new IllegalStateException("not implemented");
    }
  }

  /**
   * The single keyframe is always current, so every progress change notifies unless it is a hold,
   * and isCached compares only the progress with the previous call.
   */
  public static final class SingleKeyframeWrapper<T> implements KeyframesWrapper<T> {
    public final Keyframe<T> keyframe;

    public float cachedProgress = -1f;

    public SingleKeyframeWrapper(List<? extends Keyframe<T>> keyframes) {
      keyframe = keyframes.get(0);
    }

    @Override
    public boolean isEmpty() {
      return false;
    }

    @Override
    public Keyframe<T> getCurrentKeyframe() {
      return keyframe;
    }

    @Override
    public boolean updateKeyframe(float progress) {
      return !keyframe.isHold();
    }

    @Override
    public float getStartProgress() {
      return keyframe.getStartProgress();
    }

    @Override
    public float getEndProgress() {
      return keyframe.getEndProgress();
    }

    @Override
    public boolean isCached(float progress) {
      if (cachedProgress == progress) {
        return true;
      }
      cachedProgress = progress;
      return false;
    }
  }

  /**
   * Keeps the current keyframe until progress leaves it; isCached needs both keyframe and progress
   * to match the previous call.
   */
  public static final class ListKeyframesWrapper<T> implements KeyframesWrapper<T> {
    public final List<? extends Keyframe<T>> keyframes;
    @NonNull public Keyframe<T> currentKeyframe;

    @Nullable public Keyframe<T> cachedKeyframe = null;
    public float cachedProgress = -1f;

    /**
     * currentKeyframe is still null while findKeyframe(0f) runs, so the skip check in its loop
     * never matches during construction.
     */
    public ListKeyframesWrapper(List<? extends Keyframe<T>> keyframes) {
      this.keyframes = keyframes;
      currentKeyframe = findKeyframe(0f);
    }

    @Override
    public boolean isEmpty() {
      return false;
    }

    @Override
    public Keyframe<T> getCurrentKeyframe() {
      return currentKeyframe;
    }

    /**
     * Progress inside the current keyframe notifies unless it is a hold; moving to another
     * keyframe always notifies.
     */
    @Override
    public boolean updateKeyframe(float progress) {
      if (currentKeyframe.containsProgress(progress)) {
        return !currentKeyframe.isHold();
      }

      currentKeyframe = findKeyframe(progress);
      return true;
    }

    @Override
    public float getEndProgress() {
      return keyframes.get(keyframes.size() - 1).getEndProgress();
    }

    @Override
    public boolean isCached(float progress) {
      if (cachedKeyframe == currentKeyframe && cachedProgress == progress) {
        return true;
      }
      cachedKeyframe = currentKeyframe;
      cachedProgress = progress;
      return false;
    }

    @Override
    public float getStartProgress() {
      return keyframes.get(0).getStartProgress();
    }

    /**
     * Checks the last keyframe by its start alone, then scans indexes size-2 down to 1, then falls
     * back to the first. With keyframes starting at 0, 0.3 and 0.6, progress 0.7 returns the third
     * directly, 0.4 is found in the loop if the second contains it, and anything left returns the
     * first unchecked. The current keyframe is skipped because updateKeyframe has already found it
     * does not contain the progress.
     */
    public final Keyframe<T> findKeyframe(float progress) {
      Keyframe<T> keyframe = keyframes.get(keyframes.size() - 1);
      if (progress >= keyframe.getStartProgress()) {
        return keyframe;
      }

      // Search the middle keyframes from the end, skipping the current one.
      for (int i = keyframes.size() - 2; i >= 1; i--) {
        Keyframe<T> k = keyframes.get(i);
        if (currentKeyframe == k) {
          continue;
        }
        if (k.containsProgress(progress)) {
          return k;
        }
      }

      return keyframes.get(0);
    }
  }

  public static <T> KeyframesWrapper<T> createKeyframesWrapper(List<? extends Keyframe<T>> keyframes) {
    if (keyframes.isEmpty()) {
      return new EmptyKeyframesWrapper<>();
    } else if (keyframes.size() == 1) {
      return new SingleKeyframeWrapper<>(keyframes);
    } else {
      return new ListKeyframesWrapper<>(keyframes);
    }
  }
}
