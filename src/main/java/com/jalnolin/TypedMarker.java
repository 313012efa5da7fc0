/*
 * Marker interface that adds nothing to BaseMarker.
 */
package com.jalnolin;

public interface TypedMarker extends BaseMarker {
}
