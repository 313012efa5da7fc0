/*
 * Single-method factory that builds ClassData for a ClassId.
 */
package com.jalnolin;

public interface ProviderFactory {
    ClassData create(ClassId id);
}
