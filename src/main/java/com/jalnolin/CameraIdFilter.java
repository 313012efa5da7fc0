/*
 * Keeps only the camera infos whose internal id equals the id given at construction, in input
 * order; each entry is first checked with Preconditions.b against CameraInfoInternal.
 */
package com.jalnolin;

import java.util.ArrayList;
import java.util.List;

public class CameraIdFilter implements CameraFilter {
    public int cameraId;

    @Override
    public List<CameraInfo> filter(List<CameraInfo> camerasInfo) {
        List<CameraInfo> result = new ArrayList<>();
        for (CameraInfo cameraInfo : camerasInfo) {
            Preconditions.b(
                    cameraInfo instanceof CameraInfoInternal,
                    "The camera info doesn't contain internal implementation.");
            Integer id = ((CameraInfoInternal) cameraInfo).c();
            // A null id never matches; the null check has to come first because id == cameraId
            // unboxes the Integer.
            if (id != null && id == cameraId) {
                result.add(cameraInfo);
            }
        }
        return result;
    }

    public CameraIdFilter(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }
}
