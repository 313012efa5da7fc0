/*
 * Declares an interface with no members of its own.
 */
package com.jalnolin;

public interface EmptyMarker5 {
}
