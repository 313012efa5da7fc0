/*
 * Reports whether a camera is front-facing when the device brand is Samsung, compared
 * case-insensitively. On any other brand it returns false without reading the lens facing.
 */
package com.jalnolin;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;

public class SamsungCameraQuirk implements OptionsProvider {
    public static boolean isSamsungFrontFacing(CameraCharacteristicsProvider cameraCharacteristics) {
        if (Build.BRAND.equalsIgnoreCase("SAMSUNG")) {
            Integer newLensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            return newLensFacing.intValue() == CameraMetadata.LENS_FACING_FRONT;
        }
        return false;
    }
}
