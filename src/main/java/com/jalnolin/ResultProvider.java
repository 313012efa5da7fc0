/*
 * Single-method contract for code that returns a Measurement on demand.
 */
package com.jalnolin;

public interface ResultProvider<T> {
    Measurement provideResult();
}
