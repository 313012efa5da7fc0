/*
 * Adds one accessor to BaseValueSource that returns the current value as an Object.
 */
package com.jalnolin;

public interface ValueSource extends BaseValueSource {

	Object getValue();
}
