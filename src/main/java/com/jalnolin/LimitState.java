/*
 * Declares an interface, extending Marker2, that returns a ClassName from getName.
 */
package com.jalnolin;

public interface LimitState extends Marker2 {
    ClassName getName();
}
