/*
 * Single-method callback that receives one CallbackResult through onResult.
 */
package com.jalnolin;

public interface ResultCallback {
    void onResult(CallbackResult result);
}
