package com.privavik.eclipse.code.core.engine.model;

import com.google.gson.JsonArray;

/**
 * A value the engine sends either as a string or as a pair of numbers.
 */
public class StringOrTwoInts {

	private final String string;
	private final int[] twoInts;

	private StringOrTwoInts(String string, int[] twoInts) {
		this.string = string;
		this.twoInts = twoInts;
	}

	public static StringOrTwoInts asString(String value) {
		return new StringOrTwoInts(value, null);
	}

	public static StringOrTwoInts asTwoInts(JsonArray array) {
		return new StringOrTwoInts(null, new int[] { array.get(0).getAsInt(), array.get(1).getAsInt() });
	}

	public String getString() {
		return string;
	}

	public int[] getTwoInts() {
		return twoInts;
	}

	/**
	 * The text: the string itself, or the part of the label between the two offsets.
	 */
	public String getString(String label) {
		return string != null ? string : label.substring(twoInts[0], twoInts[1]);
	}
}
