package com.jalnolin;

import android.util.Size;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Filters out preview image sizes smaller than 320x240 when the camera capability applies.
 */
public class PreviewSizeFilter {

    public final CameraCapability cameraCapability;

    /**
     * Smallest preview size that is kept.
     */
    public static final Size minPreviewSize = new Size(320, 240);
    public static final Comparator<Size> sizeComparator = new SizeComparator();

    public PreviewSizeFilter() {
        this.cameraCapability = ServiceLocator2.get(CameraCapability.class);
    }

    /**
     * Filters out preview image sizes which are too small.
     *
     * @param sizes available image sizes
     * @return the given sizes, or only those not smaller than the minimum preview size
     */
    public Size[] filterSizes(Size[] sizes) {
        // With no CameraCapability registered, or when it is unsupported, the same input array is
        // returned unfiltered.
        if (cameraCapability == null || !CameraCapability.isSupported()) {
            return sizes;
        } else {
            List<Size> filteredSizes = new ArrayList<>();
            for (Size size : sizes) {
                // Sizes comparing equal to 320x240 are kept, and the input order is preserved.
                if (sizeComparator.compare(size, minPreviewSize) >= 0) {
                    filteredSizes.add(size);
                }
            }
            // Always a new array, and it may be empty.
            return filteredSizes.toArray(new Size[0]);
        }
    }
}
