/*
 * Adds nothing to OptionsProvider; it only marks a separate subtype.
 */
package com.jalnolin;

public interface Marker3 extends OptionsProvider {
}
