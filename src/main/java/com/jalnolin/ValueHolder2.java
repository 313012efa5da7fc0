/*
 * Wraps one T value, which is null when built with the no-argument constructor.
 */
package com.jalnolin;

import java.io.Serializable;

public class ValueHolder2<T> extends ObservableBase implements Serializable {
	public T value;

	public ValueHolder2(T _v) {
		value = _v;
	}

	public ValueHolder2() {
	}

	public T getValue() {
		return this.value;
	}
}
