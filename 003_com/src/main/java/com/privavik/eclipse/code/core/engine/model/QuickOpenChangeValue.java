/*
 * Holds a new input value with a selection array, both kept and returned exactly as passed.
 */
package com.privavik.eclipse.code.core.engine.model;

public class QuickOpenChangeValue {

	private final String value;
	private final int[] selection;

	public QuickOpenChangeValue(String value, int[] selection) {
		this.value = value;
		this.selection = selection;
	}

	public String getValue() {
		return value;
	}

	public int[] getSelection() {
		return selection;
	}

}
