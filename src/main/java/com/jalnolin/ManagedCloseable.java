/*
 * Adds no methods to Closeable; it only carries a nested Handle type that is empty.
 */
package com.jalnolin;

import java.io.Closeable;

public interface ManagedCloseable extends Closeable {

    class Handle {
    }
}
