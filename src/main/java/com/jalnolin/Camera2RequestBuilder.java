package com.jalnolin;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Camera2RequestBuilder {
    /**
     * Create a {@link CaptureRequest} using the {@link CaptureConfig} with a list of prepared
     * {@link Surface}s that will be used as targets for the request.
     *
     * @param captureConfig The {@link CaptureConfig} that will be used to generate a {@link
     *                      CaptureRequest}
     * @param cameraDevice  The camera device. If this is <tt>null</tt>, then null is returned.
     * @param configuredSurfaceMap A map that contains the mapping of {@link DeferrableSurface}s to
     *                             their prepared {@link Surface}s.
     * @return A generated {@link CaptureRequest}. Or <tt>null</tt> if the request cannot be built.
     */
    public static CaptureRequest buildCaptureRequest(
            CaptureConfig captureConfig,
            CameraDevice cameraDevice,
            Map<DeferrableSurface, Surface> configuredSurfaceMap) throws CameraAccessException {
        if (cameraDevice == null) {
            return null;
        }

        final List<Surface> surfaceList =
                mapSurfaces(captureConfig.getSurfaces(), configuredSurfaceMap);
        // A request with no target surfaces cannot be built, so null is returned.
        if (surfaceList.isEmpty()) {
            return null;
        }

        CaptureRequest.Builder builder;
        final CaptureResultSource tagBundle = captureConfig.getCaptureResultSource();

        // A reprocess request is built only for a zero-shutter-lag template whose result source
        // holds a TotalCaptureResult; all other cases use the template.
        if ((captureConfig.getTemplateType() == CameraDevice.TEMPLATE_ZERO_SHUTTER_LAG)
                && tagBundle != null
                && tagBundle.getCaptureResult() instanceof TotalCaptureResult) {
            builder =
                    ReprocessRequestFactory.createReprocessRequest(cameraDevice,
                            (TotalCaptureResult) tagBundle.getCaptureResult());
        } else {
            builder = cameraDevice.createCaptureRequest(captureConfig.getTemplateType());
        }

        // The JPEG keys below are set after the generic options, so they win if the options also
        // set those request keys.
        applyParameters(builder, captureConfig.getOptions());

        // Only set the jpeg rotation and quality keys when the options contain them.
        if (captureConfig.getOptions().hasKey(CaptureConfig.OPTION_ROTATION)) {
            builder.set(CaptureRequest.JPEG_ORIENTATION,
                    captureConfig.getOptions().getValue(
                            CaptureConfig.OPTION_ROTATION));
        }

        if (captureConfig.getOptions().hasKey(CaptureConfig.OPTION_JPEG_QUALITY)) {
            // JPEG_QUALITY takes a Byte. The Integer option is narrowed, e.g. 95 stays 95, while
            // values above 127 wrap to negatives.
            builder.set(CaptureRequest.JPEG_QUALITY,
                    (byte) (int) captureConfig.getOptions().getValue(
                            CaptureConfig.OPTION_JPEG_QUALITY));
        }

        for (Surface surface : surfaceList) {
            builder.addTarget(surface);
        }

        // The config tag goes on the request, so capture results can be matched back to this
        // config.
        builder.setTag(captureConfig.getTag());

        return builder.build();
    }

    /**
     * Create a {@link CaptureRequest} using only the capture options.
     *
     * <p>There is not target set for the request.
     *
     * @param captureConfig The capture options that will be used to generate a {@link
     *                      CaptureRequest}
     * @param cameraDevice  The camera device. If this is <tt>null</tt>, then null is returned.
     * @return A generated {@link CaptureRequest}. Or <tt>null</tt> if the request cannot be built.
     */
    public static CaptureRequest buildSimpleRequest(CaptureConfig captureConfig,
            CameraDevice cameraDevice) throws CameraAccessException {
        if (cameraDevice == null) {
            return null;
        }

        final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(
                captureConfig.getTemplateType());
        applyParameters(builder, captureConfig.getOptions());

        return builder.build();
    }

    public static void applyParameters(CaptureRequest.Builder builder,
            ConfigOption configuration) {
        CaptureParameterSet parameterValues = CameraManagerHolder.Builder.from(configuration).build();
        for (ConfigOption.Key<?> key : parameterValues.listOptions()) {
            // Each option key's default value holds the matching CaptureRequest.Key.
            @SuppressWarnings("unchecked") // Options/Keys are heterogeneous
            CaptureRequest.Key<Object> objectKey = (CaptureRequest.Key<Object>) key.getDefaultValue();

            try {
                builder.set(objectKey, parameterValues.retrieveOption(key));
            } catch (IllegalArgumentException ex) {
                Logger3.log("CaptureRequestBuilder",
                        "CaptureRequest.Key is not supported: " + objectKey);
            }
        }
    }
    public static List<Surface> mapSurfaces(
            List<DeferrableSurface> surfaces,
            Map<DeferrableSurface, Surface> configuredSurfaceMap) {
        List<Surface> output = new ArrayList<>();
        for (DeferrableSurface surface : surfaces) {
            Surface configuredSurface = configuredSurfaceMap.get(surface);
            if (configuredSurface == null) {
                // Every surface must already be configured; one missing surface fails the whole
                // request rather than being skipped.
                throw new IllegalArgumentException("DeferrableSurface not in configuredSurfaceMap");
            }
            output.add(configuredSurface);
        }
        return output;
    }

    public static class ReprocessRequestFactory {
        public static CaptureRequest.Builder createReprocessRequest(CameraDevice cameraDevice,
                TotalCaptureResult captureResult) throws CameraAccessException {
            return cameraDevice.createReprocessCaptureRequest(captureResult);
        }
    }
}
