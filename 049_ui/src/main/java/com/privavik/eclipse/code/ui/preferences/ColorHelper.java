package com.privavik.eclipse.code.ui.preferences;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Converts editor colors between the forms the preferences hold: "#RRGGBB" hex, the "r,g,b" form
 * of Eclipse's color preferences, and SWT RGB values; and splits a packed style preference
 * ("foreground | background | bold | italic | strikethrough | underline") into its parts.
 */
public class ColorHelper {

	/**
	 * The parts of a packed style preference, trimmed; the first is the foreground color.
	 */
	public static String[] unpackStylePreferences(String value) {
		String[] parts = value.split("\\|");
		for (int i = 0; i < parts.length; i++)
			parts[i] = parts[i].trim();
		return parts;
	}

	/**
	 * The RGB of a "#RRGGBB" or "r,g,b" color.
	 */
	public static RGB toRGB(String color) {
		String value = color.trim();
		if (!value.startsWith("#"))
			return toRGBfromString(value);
		int rgb = Integer.parseInt(value.substring(1), 16);
		return new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	/**
	 * The RGB of an "r,g,b" color preference.
	 */
	public static RGB toRGBfromString(String color) {
		return StringConverter.asRGB(color);
	}

	/**
	 * The "#RRGGBB" form of the color.
	 */
	public static String toRGBString(RGB rgb) {
		return String.format("#%02X%02X%02X", rgb.red, rgb.green, rgb.blue);
	}

	/**
	 * The "#RRGGBB" form of an "r,g,b" or "#RRGGBB" color.
	 */
	public static String rgbToHex(String color) {
		return toRGBString(toRGB(color));
	}
}
