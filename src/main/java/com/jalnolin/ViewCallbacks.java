/*
 * Declares no members of its own; it only extends Marker8.
 */
package com.jalnolin;

public interface ViewCallbacks  extends Marker8 {
}
