/*
 * Declares no members of its own, so implementers only need to satisfy OptionsProvider.
 */
package com.jalnolin;

public interface CameraConfig extends OptionsProvider {
}
