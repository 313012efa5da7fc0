/*
 * Builds a camcorder profile provider for one camera. The string id is parsed to an int, with a
 * flag recording whether that worked. Profile sizes come from metadata obtained through processors
 * created for the same id.
 */
package com.jalnolin;

public class Camera2ProfileProvider implements CamcorderProfileProvider {

    public final boolean isCameraIdValid;

    public final SupportedSizes profiles;

    public final int cameraId;

    public Camera2ProfileProvider(
        String cameraId,
        CameraCharacteristicsProvider cameraCharacteristicsCompat) {
        boolean isCameraIdValid;
        int cameraIdInt;
        // An id such as "abc" is not fatal: it leaves cameraId at -1 and isCameraIdValid false,
        // and construction carries on.
        try {
            cameraIdInt = Integer.parseInt(cameraId);
            isCameraIdValid = true;
        } catch (NumberFormatException e) {
            isCameraIdValid = false;
            cameraIdInt = -1;
            Logger3.warn("Camera2CamcorderProfileProvider", "Camera id is not an integer: "
                    + cameraId + ", unable to create CamcorderProfileProvider");
        }
        this.isCameraIdValid = isCameraIdValid;
        this.cameraId = cameraIdInt;
        // Passes the original string id, so processors are created even when parsing failed.
        StreamConfigurationsProvider configurationsProvider =
                PipelineFactory.createProcessors(cameraId, cameraCharacteristicsCompat);
        ProfileMetadataProvider metadataProvider =
                configurationsProvider.get(ProfileMetadataProvider.class);
        profiles = new SupportedSizes(metadataProvider);
    }
}
