/*
 * Declares a public interface with no methods, so it adds no behavior.
 */
package com.jalnolin;

public interface CameraListener {
}
