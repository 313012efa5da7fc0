package com.jalnolin;

/**
 * Adds no members. It only gives ResourceHandle a distinct type.
 */
public interface PoolContract extends ResourceHandle {
}
