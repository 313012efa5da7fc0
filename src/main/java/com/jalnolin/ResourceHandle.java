/*
 * Adds nothing to Closeable; implementers need only provide close().
 */
package com.jalnolin;

import java.io.Closeable;

public interface ResourceHandle extends Closeable {
}
