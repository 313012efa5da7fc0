/*
 * Surface-holder wrapper whose surface is read from the OutputConfiguration that
 * getOutputConfiguration returns.
 */
package com.jalnolin;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

public class OutputConfigurationSurface extends SurfaceHolderWrapper {
    public OutputConfigurationSurface(Object surfaceHolder) {
        super(surfaceHolder);
    }

    // Always throws a NullPointerException.
    @Override
    public Object getOutputConfiguration() {
        throw null;
    }

    /**
     * Casts the result of getOutputConfiguration, so with the override above this ends in the same
     * NullPointerException.
     */
    @Override
    public Surface getSurface() {
        return ((OutputConfiguration) this.getOutputConfiguration()).getSurface();
    }
}
