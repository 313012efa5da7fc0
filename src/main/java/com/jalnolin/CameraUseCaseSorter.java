/*
 * Orders camera surfaces so those targeting m come first (priority 0), those targeting MediaCodec
 * or r come last (2), and any other target falls between (1). Sorting happens only when
 * ClassLookup found OptionalCameraClass at construction.
 */
package com.jalnolin;

import android.media.MediaCodec;

import androidx.camera.core.m;

import java.util.Collections;
import java.util.List;

public class CameraUseCaseSorter {

    public final boolean cameraSortEnabled;

    public CameraUseCaseSorter() {
        this.cameraSortEnabled = ClassLookup.get(OptionalCameraClass.class) != null;
    }

    private int compareByPriority(SortableSurface surface, SortableSurface otherSurface) {
        // Priorities lie in 0..2, so this subtraction cannot overflow.
        return getPriority(surface) - getPriority(otherSurface);
    }

    // Lower values are sorted first
    public final int getPriority(SortableSurface surface) {
        return (surface.getTargetClass() == MediaCodec.class || surface.getTargetClass() == androidx.camera.core.r.class) ? 2 : surface.getTargetClass() == m.class ? 0 : 1;
    }

    public void sortByPriority(List<SortableSurface> list) {
        // Collections.sort is stable, so equal-priority surfaces keep their order; when sorting is
        // disabled the list is left as given.
        if (this.cameraSortEnabled) Collections.sort(list, (surface, otherSurface) -> compareByPriority(surface, otherSurface));
    }
}
