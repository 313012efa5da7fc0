/*
 * Callback that receives a result Bundle tagged with the request key that produced it.
 */
package com.jalnolin;

import android.os.Bundle;

public interface ResultListener {
    void onResult(String requestKey, Bundle result);
}
