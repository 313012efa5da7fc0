package com.jalnolin;

/**
 * Final class with no members; it only serves as a type.
 * Declares no members, and being final it cannot be subclassed.
 */
public final class EmptyHolder {
}
