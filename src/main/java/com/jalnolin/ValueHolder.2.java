package com.jalnolin;

import java.io.Serializable;

public class ValueHolder<T> extends ObservableBase implements Serializable {
	public T value;

	public ValueHolder(T _v) {
		value = _v;
	}

	/**
	 * Leaves value null until it is assigned.
	 */
	public ValueHolder() {
	}

	public T getValue() {
		return this.value;
	}
}
