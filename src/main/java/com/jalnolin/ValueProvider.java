/*
 * Single-method source that returns a ProvidedValue each time provide is called.
 */
package com.jalnolin;

public interface ValueProvider {
    ProvidedValue provide();
}
