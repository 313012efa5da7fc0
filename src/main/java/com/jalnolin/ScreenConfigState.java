/*
 * Holds an immutable pair: a flag saying whether the screen changed and an optional Android
 * Configuration, which the one-argument constructor sets to null.
 */
package com.jalnolin;

import android.content.res.Configuration;

public final class ScreenConfigState {
    public final boolean isScreenChanged;
    public final Configuration configuration;

    public ScreenConfigState(boolean isScreenChanged,
                             Configuration configuration){
        this.isScreenChanged=isScreenChanged;
        this.configuration=configuration;
    }

    public ScreenConfigState(boolean isScreenChanged){
        this.isScreenChanged=isScreenChanged;
        this.configuration=null;
    }
}
