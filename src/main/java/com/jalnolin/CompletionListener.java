/*
 * Declares a single no-argument callback, onComplete, for implementers.
 */
package com.jalnolin;

public interface CompletionListener {

    void onComplete();
}
