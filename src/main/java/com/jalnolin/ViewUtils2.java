/*
 * Static helpers for view alpha, layout bounds, visibility and matrix transforms, which delegate
 * to an implementation picked by API level: ViewUtilsApi29 on API 29 and above, ViewUtilsBase
 * otherwise. Two Property objects let animators drive transition alpha and clip bounds. The
 * overlay and window-id helpers wrap the view in a new object on every call, whatever the API
 * level.
 */
package com.jalnolin;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.annotation.NonNull;

public class ViewUtils2 {

  /**
   * Set once by the static initializer before any method can run; every delegating method goes
   * through it.
   */
  public static ViewUtilsImpl impl;

  /**
   * Reads and writes transition alpha through impl, so an animator on this property changes
   * transition alpha rather than the view's ordinary alpha.
   */
  public static final Property<View, Float> TRANSLATION_ALPHA =
          new Property<View, Float>(Float.class, "translationAlpha") {
            @Override
            public Float get(View view) {
              return getTransitionAlpha(view);
            }

            @Override
            public void set(View view, Float alpha) {
              setTransitionAlpha(view, alpha);
            }
          };
  /**
   * Reads and writes clip bounds through ViewClipHelper rather than impl.
   */
  public static final Property<View, Rect> CLIP_BOUNDS =
          new Property<View, Rect>(Rect.class, "clipBounds") {
            @Override
            public Rect get(View view) {
              return ViewClipHelper.getClipBounds(view);
            }

            @Override
            public void set(View view, Rect clipBounds) {
              ViewClipHelper.setClipBounds(view, clipBounds);
            }
          };

  static {
    // Chosen from SDK_INT once, when the class loads.
    if (Build.VERSION.SDK_INT >= 29)
      impl = new ViewUtilsApi29();
    else
      impl = new ViewUtilsBase();

  }

  public static void clearTransitionAlpha(@NonNull View view) {
    impl.clearTransitionAlpha(view);
  }

  @NonNull
  public static ViewOverlayImpl getViewOverlay(@NonNull View view) {
    return new ViewOverlayApi14(view);
  }

  public static float getTransitionAlpha(@NonNull View view) {
    return impl.getTransitionAlpha(view);
  }

  @NonNull
  public static WindowIdImpl getWindowIdCompat(@NonNull View view) {
    return new WindowIdApi18(view);
  }

  public static void endTransitionAlpha(@NonNull View view) {
    impl.endTransitionAlpha(view);
  }

  public static void setLeftTopRightBottom(@NonNull View view, int left, int top, int right, int bottom) {
    impl.setLeftTopRightBottom(view, left, top, right, bottom);
  }

  public static void setTransitionAlpha(@NonNull View view, float alpha) {
    impl.setTransitionAlpha(view, alpha);
  }

  public static void setTransitionVisibility(@NonNull View view, int visibility) {
    impl.setTransitionVisibility(view, visibility);
  }

  public static void transformMatrixToGlobal(@NonNull View view, @NonNull Matrix matrix) {
    impl.transformMatrixToGlobal(view, matrix);
  }

  public static void transformMatrixToLocal(@NonNull View view, @NonNull Matrix matrix) {
    impl.transformMatrixToLocal(view, matrix);
  }

}
