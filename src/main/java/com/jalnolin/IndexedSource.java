/*
 * Extends ObjectQueue with mapIndex, which maps a position to an int.
 */
package com.jalnolin;

public interface IndexedSource<T> extends ObjectQueue<T> {
    int mapIndex(int position);
}
