package com.privavik.eclipse.code.common.core.util;

/**
 * Checks on values entered in wizards and property pages.
 */
public class ValidationUtil {

	/**
	 * True for null, "" and text made only of white space.
	 */
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}
}
