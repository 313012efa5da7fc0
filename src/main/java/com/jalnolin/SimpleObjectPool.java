/*
 * Bounded last-in, first-out pool: release stores instances at the array's end and acquire takes
 * back the most recent one.
 */
package com.jalnolin;

public class SimpleObjectPool<T> implements ObjectPool<T> {

    public final Object[] pool;

    public int size;

    public SimpleObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    /**
     * The check is by identity over pooled entries, so releasing the same object twice throws;
     * when full, it returns false and keeps nothing.
     */
    @Override
    public boolean release(T instance) {
        if (isInPool(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }
        if (size < pool.length) {
            pool[size] = instance;
            size++;
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T acquire() {
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            final T instance = (T) pool[lastPooledIndex];
            // Clearing the slot drops the pool's reference to a handed-out object; an empty pool
            // returns null.
            pool[lastPooledIndex] = null;
            size--;
            return instance;
        }
        return null;
    }


    public final boolean isInPool(T instance) {
        for (int i = 0; i < size; i++) {
            if (pool[i] == instance) {
                return true;
            }
        }
        return false;
    }
}
