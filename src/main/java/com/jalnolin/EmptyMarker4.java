/*
 * Interface with no methods, so implementing it adds only a type tag.
 */
package com.jalnolin;

public interface EmptyMarker4 {
}
