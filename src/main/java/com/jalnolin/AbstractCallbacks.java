/*
 * Base callbacks whose start, result and completion hooks do nothing unless overridden.
 */
package com.jalnolin;

public abstract class AbstractCallbacks {
  public void onStart() {
  }

  public void onResult(CaptureResultSource captureResultSource) {
  }

  public void onComplete(CaptureError imageCaptureException) {
  }
}
