/*
 * Returns the capture result source of a CaptureImageInfo. Returns null for any other type and for
 * null input.
 */
package com.jalnolin;

public final class ValueUtils {

    public static CaptureResultSource asGroup(
            ImageInfo imageInfo) {
        if (imageInfo instanceof CaptureImageInfo) {
            CaptureImageInfo groupImageInfo = (CaptureImageInfo) imageInfo;
            return groupImageInfo.getCaptureResultSource();
        }
        return null;
    }

}
