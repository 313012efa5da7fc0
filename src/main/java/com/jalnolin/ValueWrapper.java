/*
 * Holds a single WrappedTarget, fixed at construction and exposed as a public final field; no null
 * check is made.
 */
package com.jalnolin;

public final class ValueWrapper {
    public final WrappedTarget target;

    public ValueWrapper(WrappedTarget target) {
        this.target = target;
    }
}
