package com.jalnolin;

import android.os.Parcelable;

/**
 * Saves and restores state held as a {@link Parcelable}.
 */
public interface ParcelableState {

    /**
     * Snapshot to save; handing it back to setState restores it.
     */
    Parcelable getState();

    void setState(Parcelable parcelable);
}
