package com.jalnolin;

/** Implemented by a host activity that wants to hear when the status screen is done. */
public interface HomeCallback {
    void onComplete();
}
