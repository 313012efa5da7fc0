package com.jalnolin;

/**
 * Final class with no members; it only serves as a type.
 */
public final class EmptyHolder {
}
