package com.jalnolin;

/**
 * Single-method callback, usable as a lambda.
 */
public  interface ValueReceiver<T> {
    /**
     * Invoked when a value is available.
     *
     * @param value The value provided.
     */
    void accept(T value);
}
