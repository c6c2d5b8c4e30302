package com.privavik.taldalin;

/**
 * One entry of an editor color theme: a color with its text styles. The value is "#rrggbb" or
 * "r,g,b", optionally followed by style words ("bold", "italic"), e.g. "#cc7832 bold".
 */
public class ColorThemeSetting {

	private final Color color;
	private final boolean bold;
	private final boolean italic;

	public ColorThemeSetting(String value) {
		String[] words = value == null ? new String[0] : value.trim().split("\\s+");
		color = words.length == 0 || words[0].isEmpty() ? null : new Color(words[0]);
		boolean isBold = false, isItalic = false;
		for (int i = 1; i < words.length; i++) {
			isBold |= "bold".equals(words[i]);
			isItalic |= "italic".equals(words[i]);
		}
		bold = isBold;
		italic = isItalic;
	}

	/** @return the color, or null for a setting read from an unset value */
	public Color getColor() {
		return color;
	}

	public boolean isBoldEnabled() {
		return bold;
	}

	public boolean isItalicEnabled() {
		return italic;
	}
}
