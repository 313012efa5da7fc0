/*
 * Declares one method, getViewModelStore, which returns a bs4.
 */
package com.jalnolin;

public interface cs4 {
    bs4 getViewModelStore();
}
