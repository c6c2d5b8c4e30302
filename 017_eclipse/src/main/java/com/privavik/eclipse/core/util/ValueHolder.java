package com.privavik.eclipse.core.util;

/**
 * Holds one value, so that a runnable run on another thread can hand its result back.
 */
public class ValueHolder<T> {

	private volatile T value;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
