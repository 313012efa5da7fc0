package com.jalnolin;

import android.hardware.camera2.CaptureRequest;
import android.util.Range;

/** Applies the fps range setting to the request options when the setting is available. */
public class FpsRangeController {

  public final Range<Integer> fpsRange;

  /**
   * The range is read once here, so later registry changes are not seen. It stays null when the
   * registry has no FpsRangeSetting.
   */
  public FpsRangeController(ClassRegistry registry) {
    FpsRangeSetting fpsRangeSetting = registry.get(FpsRangeSetting.class);
    if (fpsRangeSetting == null) {
      fpsRange = null;
    } else {
      fpsRange = fpsRangeSetting.getFpsRange();
    }
  }

  public void applyFpsRange(CameraOptions.RequestOptions requestOptions) {
    // A null range leaves the request's existing AE target fps value untouched.
    if (fpsRange == null) {
      return;
    }
    requestOptions.setCaptureRequestOption(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
  }
}
