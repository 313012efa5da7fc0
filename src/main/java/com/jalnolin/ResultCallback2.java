/*
 * Receives either a successful value of type V or a failure Throwable.
 */
package com.jalnolin;

public interface ResultCallback2<V> {
    void onSuccess(V value);

    void onFailure(Throwable t);
}
