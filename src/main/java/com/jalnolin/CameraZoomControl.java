/*
 * Turns a zoom ratio into a centred crop rectangle of the sensor's active array for camera2
 * capture requests, and reports completion through a completer. setZoomRatio stores the region
 * that applyCropRegion writes into each request builder and marks it as pending.
 * onCaptureCompleted completes the completer once a finished capture's request carries that same
 * region. A newer setZoomRatio or a cancelZoom fails the earlier completer with
 * OperationCanceledException.
 */
package com.jalnolin;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public final class CameraZoomControl implements ZoomControl.ZoomImpl {
    public CallbackFutures.Completer<Void> completer;
    public Rect cropRegion = null;
    public final CameraCharacteristicsWrapper characteristics;
    public Rect pendingCropRegion = null;

    public CameraZoomControl(CameraCharacteristicsWrapper characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public float getMaxZoomRatio() {
        // A missing value yields 1.0, and any value below the minimum is raised to it, so the max
        // is never under the min.
        Float maxZoom = this.characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom == null) {
            return 1.0f;
        }
        if (maxZoom.floatValue() < getMinZoomRatio()) {
            return getMinZoomRatio();
        }
        return maxZoom.floatValue();
    }

    @Override
    public float getMinZoomRatio() {
        return 1.0f;
    }

    @Override
    public void setZoomRatio(float ratio, CallbackFutures.Completer<Void> completer) {
        this.cropRegion = cropRegionForZoom(getSensorRect(), ratio);
        // The earlier caller's completer is failed before it is replaced, so at most one zoom
        // request waits for a matching capture.
        CallbackFutures.Completer<Void> previous = this.completer;
        if (previous != null) {
            previous.setException(new CameraControlErrors.OperationCanceledException("There is a new zoomRatio being set"));
        }
        this.pendingCropRegion = this.cropRegion;
        this.completer = completer;
    }

    @Override
    public void cancelZoom() {
        this.pendingCropRegion = null;
        this.cropRegion = null;
        CallbackFutures.Completer<Void> current = this.completer;
        if (current != null) {
            current.setException(new CameraControlErrors.OperationCanceledException("Camera is not active."));
            this.completer = null;
        }
    }

    public final Rect getSensorRect() {
        return Preconditions.checkNotNull(this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE));
    }

    /**
     * Example: a 4000x3000 sensor at ratio 2 gives a 2000x1500 crop with left 1000 and top 750, so
     * Rect(1000, 750, 3000, 2250); the int casts truncate fractional edges.
     */
    public static Rect cropRegionForZoom(Rect sensorRect, float ratio) {
        float cropWidth = ((float) sensorRect.width()) / ratio;
        float cropHeight = ((float) sensorRect.height()) / ratio;
        float left = (((float) sensorRect.width()) - cropWidth) / 2.0f;
        float top = (((float) sensorRect.height()) - cropHeight) / 2.0f;
        return new Rect((int) left, (int) top, (int) (cropWidth + left), (int) (cropHeight + top));
    }

    @Override
    public void onCaptureCompleted(TotalCaptureResult result) {
        if (this.completer != null) {
            CaptureRequest request = result.getRequest();
            Rect rect = request == null ? null : request.get(CaptureRequest.SCALER_CROP_REGION);
            Rect pending = this.pendingCropRegion;
            // Rect.equals compares edges, so the first capture whose request used the pending
            // region ends the wait. Later results are ignored once completer is null, while
            // cropRegion stays applied to requests.
            if (pending != null && pending.equals(rect)) {
                this.completer.set(null);
                this.completer = null;
                this.pendingCropRegion = null;
            }
        }
    }

    @Override
    public void applyCropRegion(RequestOptions.Builder builder) {
        Rect rect = this.cropRegion;
        if (rect != null) {
            builder.setCaptureRequestOption(CaptureRequest.SCALER_CROP_REGION, rect);
        }
    }
}
