/*
 * Closes a given camera2 CameraDevice through one static call.
 */
package com.jalnolin;

import android.hardware.camera2.CameraDevice;

public class CameraCloser {
  public static void closeCamera(CameraDevice camera) {
    camera.close();
  }
}
