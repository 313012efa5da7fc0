/*
 * Holds a SizeConfig and a set built from its getSizes() result, falling back to an empty set when
 * the config is null.
 */
package com.jalnolin;

import android.util.Size;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SupportedSizes {

    public final SizeConfig config;
    public final Set<Size> supportedSizes;

    public SupportedSizes(SizeConfig config) {
        this.config = config;
        if (config != null) {
            this.supportedSizes = new HashSet(config.getSizes());
        } else {
            this.supportedSizes = Collections.emptySet();
        }
    }


}
