package com.jalnolin;

public interface ObjectQueue<T> {

    /**
     * Retrieves and removes the head of this queue.
     */
    T poll();

    /**
     * Returns whether the element was accepted. Check it rather than assume it was stored.
     */
    boolean offer(final T element);

    void clear();

    boolean isEmpty();
}
