/*
 * Declares an empty interface, so implementing it adds no methods to a class.
 */
package com.jalnolin;

public interface Marker8 {
}
