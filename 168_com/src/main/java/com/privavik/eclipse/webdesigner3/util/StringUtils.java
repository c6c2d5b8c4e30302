package com.privavik.eclipse.webdesigner3.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers of the web designer (attribute values that hold lists, e.g. a JSF component's style classes).
 */
public final class StringUtils {

	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	private StringUtils() {
	}

	/**
	 * Splits the value at each separator; empty pieces stay (so "a,,b" gives "a", "", "b"). An empty value gives
	 * one empty piece.
	 */
	public static String[] splitShortString(String value, char separator) {
		List<String> pieces = new ArrayList<String>();
		int start = 0;
		int end;
		while ((end = value.indexOf(separator, start)) >= 0) {
			pieces.add(value.substring(start, end));
			start = end + 1;
		}
		pieces.add(value.substring(start));
		return pieces.toArray(EMPTY_STRING_ARRAY);
	}

	/** The strings with leading and trailing white space removed, in a new array. */
	public static String[] trim(String[] values) {
		String[] trimmed = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			trimmed[i] = values[i].trim();
		}
		return trimmed;
	}
}
