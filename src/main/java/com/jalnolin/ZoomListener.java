/*
 * Callback with one method that receives a zoom value as a float.
 */
package com.jalnolin;

public interface ZoomListener {
    void onZoomChanged(float zoom);
}
