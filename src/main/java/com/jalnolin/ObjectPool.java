/*
 * Contract for a pool that hands out instances and takes them back one at a time or in bulk.
 */
package com.jalnolin;

public interface ObjectPool<T> {
    T acquire();

    boolean release(T instance);

    void releaseAll(T[] instances, int count);
}
