/*
 * Adds a high-quality TONEMAP_MODE capture option to the given builder, but only when
 * ServiceLocator2 supplies a TonemapModeQuirk; otherwise the builder is left untouched.
 */
package com.jalnolin;

import android.hardware.camera2.CaptureRequest;

public class TonemapConfigurer {
    public static void applyTonemapMode( ResolutionCallback builder) {
        TonemapModeQuirk helper = ((TonemapModeQuirk) ServiceLocator2.get(TonemapModeQuirk.class));
        if (helper == null) {
            return;
        }

        RequestOptions.Builder captureBuilder = new RequestOptions.Builder();
        captureBuilder.setCaptureRequestOption(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_HIGH_QUALITY);

        builder.addRequestOptions(captureBuilder.build());
    }

}
