/*
 * Single-method callback that hands back a ResponseData result.
 */
package com.jalnolin;

public interface ResultListener4 {
    void onResult(ResponseData result);
}
