/*
 * Declares a public final class with no fields, constructors or methods.
 */
package com.jalnolin;

public final class CameraConfig2 {
}
