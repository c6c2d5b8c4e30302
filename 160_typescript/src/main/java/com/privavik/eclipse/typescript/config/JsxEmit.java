/*
 * Lists the JSX emit modes and maps each one to a display name and to an integer code, which
 * Jackson uses as the JSON value; lookups by code or by name fall back to PRESERVE.
 */
package com.privavik.eclipse.typescript.config;

import com.fasterxml.jackson.annotation.JsonValue;

public enum JsxEmit {
	NONE ("None"),
	PRESERVE ("Preserve"),
	REACT ("React"),
	REACT_NATIVE ("ReactNative");
	
	private String name;

	private JsxEmit(String name) {
		this.name = name;
	}
	
	/**
	 * The code is the ordinal, so reordering the constants changes the serialized numbers.
	 */
	@JsonValue
	public int getValue() {
		return this.ordinal();
	}
	
	public String getName() {
		return name;
	}
	
	public static JsxEmit byValue(int value) {
		for(JsxEmit jsxEmit : JsxEmit.values()) {
			if(value == jsxEmit.ordinal()) {
				return jsxEmit;
			}
		}
		
		return PRESERVE;
	}

	public static JsxEmit byName(String name) {
		if(name != null) {
			for(JsxEmit jsxEmit : JsxEmit.values()) {
				if(name.equalsIgnoreCase(jsxEmit.name)) {
					return jsxEmit;
				}
			}
		}

		return PRESERVE;
	}

	/**
	 * getNames and getValues return parallel arrays in declaration order; for example, index 3
	 * holds "ReactNative" and 3.
	 */
	public static String[] getNames() {
		JsxEmit[] values = JsxEmit.values();
		
		String[] result = new String[values.length];

		for(int i=0; i<result.length; i++) {
			result[i] = values[i].getName();
		}

		return result;
	}

	public static int[] getValues() {
		JsxEmit[] values = JsxEmit.values();
		
		int[] result = new int[values.length];

		for(int i=0; i<result.length; i++) {
			result[i] = values[i].getValue();
		}

		return result;
	}	
}
