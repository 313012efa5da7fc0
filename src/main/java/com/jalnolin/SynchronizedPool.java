/*
 * Makes acquire and release of the superclass pool mutually exclusive by running each inside a
 * synchronized block on one lock object per pool.
 */
package com.jalnolin;

/**
 * Simple thread-safe pool implementation backed by {@link SimpleObjectPool}.
 */
public class SynchronizedPool<T> extends SimpleObjectPool<T> {
    public final Object lock = new Object();

    public SynchronizedPool(int maxSize) {
        super(maxSize);
    }

    @Override
    public boolean release(T element) {
        synchronized (lock) {
            return super.release(element);
        }
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }
}
