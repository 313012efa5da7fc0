package com.jalnolin;

/**
 * No fields or methods; only the type or identity can matter.
 */
public final class EmptyMarker {
}
