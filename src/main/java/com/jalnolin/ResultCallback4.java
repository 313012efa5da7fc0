/*
 * Declares one callback method that receives a Result2.
 */
package com.jalnolin;

public interface ResultCallback4 {
    void onResult(Result2 result);
}
