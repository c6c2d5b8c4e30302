/*
 * Cursor mode for joiners, mapped to and from fixed ints for serialization.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public enum JoinCursorMode {
	JOIN_CURSOR_ASK(0),
	JOIN_CURSOR_SHARED (1),
	JOIN_CURSOR_PERSONAL (2);

	private int serializedValue;
	
	private JoinCursorMode(int serializedValue) {
		this.serializedValue = serializedValue;
	}

	public int toNumeric() {
		return serializedValue;
	}

	/**
	 * Linear search over values(): a known number such as 2 gives JOIN_CURSOR_PERSONAL, while an
	 * unknown one such as 7 falls back to JOIN_CURSOR_ASK rather than throwing.
	 */
	public static JoinCursorMode fromNumeric(int cursorMode) {
		for (JoinCursorMode mode:values()) {
			if (mode.serializedValue == cursorMode) {
				return mode;
			}
		}
		return JOIN_CURSOR_ASK;
	}
	
}
