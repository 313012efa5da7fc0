package com.jalnolin;

/**
 * Final class with no members; it holds no state.
 * No fields or methods; only the type or identity can matter.
 */
public final class EmptyMarker {
}
