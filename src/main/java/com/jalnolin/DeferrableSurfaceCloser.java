/*
 * Decides once, from two quirk registries, whether deferrable surfaces must be force-closed. Each
 * later call closes every surface in the given list only in that case.
 */
package com.jalnolin;

import java.util.Iterator;
import java.util.List;

public class DeferrableSurfaceCloser {
    public final boolean hasImageQuirk;
    public final boolean hasCameraQuirk;
    public final boolean hasSurfaceQuirk;

    /**
     * The device registry supplies only the surface quirk; the camera registry supplies the other
     * two.
     */
    public DeferrableSurfaceCloser(ClassRegistry cameraQuirks, ClassRegistry deviceQuirks) {
        hasSurfaceQuirk = deviceQuirks.contains(SurfaceQuirk.class);
        hasCameraQuirk = cameraQuirks.contains(CameraQuirk.class);
        hasImageQuirk = cameraQuirks.contains(ImageQuirk.class);
    }

    public void closeDeferrableSurfaces(List<DeferrableSurface> surfaces) {
        // A null list, or a device with none of the three quirks, leaves every surface open and
        // logs nothing.
        if (hasQuirk() && surfaces != null) {
            Iterator<DeferrableSurface> iterator = surfaces.iterator();

            while(iterator.hasNext()) {
                DeferrableSurface surface = iterator.next();
                surface.close();
            }
            Logger3.debug("ForceCloseDeferrableSurface", "deferrableSurface closed");
        }
    }

    public boolean hasQuirk() {
        return hasSurfaceQuirk || hasCameraQuirk || hasImageQuirk;
    }
}
