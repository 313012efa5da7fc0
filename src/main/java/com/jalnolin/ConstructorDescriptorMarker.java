/*
 * Marker interface that adds no members to ResultListener3.
 */
package com.jalnolin;

public interface ConstructorDescriptorMarker extends ResultListener3 {
}
