/*
 * Holds a camera executor and a scheduler handler as a fixed value and returns them through the
 * CameraThreadConfig getters. The constructor rejects null for either one. equals, hashCode and
 * toString are all based on both fields.
 */
package com.jalnolin;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * The Camera threading configuration.
 *
 * <p>This object holds the camera {@link Executor} and the scheduler {@link Handler}.
 */
public final class ImmutableCameraThreadConfig extends CameraThreadConfig {
  public final Executor cameraExecutor;
  public final Handler schedulerHandler;

  public ImmutableCameraThreadConfig(
      Executor cameraExecutor,
      Handler schedulerHandler) {
    if (cameraExecutor == null) {
      throw new NullPointerException("Null cameraExecutor");
    }
    this.cameraExecutor = cameraExecutor;
    if (schedulerHandler == null) {
      throw new NullPointerException("Null schedulerHandler");
    }
    this.schedulerHandler = schedulerHandler;
  }

  @Override
  public Executor getCameraExecutor() {
    return cameraExecutor;
  }

  @Override
  public Handler getSchedulerHandler() {
    return schedulerHandler;
  }

  @Override
  public String toString() {
    return "CameraThreadConfig{"
        + "cameraExecutor=" + cameraExecutor
        + ", "
        + "schedulerHandler=" + schedulerHandler
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CameraThreadConfig) {
      CameraThreadConfig that = (CameraThreadConfig) o;
      // Reads the other object through its getters, so any CameraThreadConfig with an equal
      // executor and handler is equal to this one.
      return (this.cameraExecutor.equals(that.getCameraExecutor()))
          && (this.schedulerHandler.equals(that.getSchedulerHandler()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash,
    // letting int overflow wrap. So 1 becomes 1000003, is XORed with the executor hash, is
    // multiplied by 1000003 again, and is XORed with the handler hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= cameraExecutor.hashCode();
    h$ *= 1000003;
    h$ ^= schedulerHandler.hashCode();
    return h$;
  }
}
