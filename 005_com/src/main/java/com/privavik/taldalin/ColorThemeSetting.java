package com.privavik.taldalin;

/**
 * One entry of an editor color theme: a color with its text styles. The value is "#rrggbb" or
 * "r,g,b", optionally followed by style words ("bold", "italic", "underline", "strikethrough"), e.g.
 * "#cc7832 bold".
 */
public class ColorThemeSetting {

	private final Color color;
	private final boolean bold;
	private final boolean italic;
	private final boolean underline;
	private final boolean strikethrough;

	public ColorThemeSetting(String value) {
		String[] words = value == null ? new String[0] : value.trim().split("\\s+");
		color = words.length == 0 || words[0].isEmpty() ? null : new Color(words[0]);
		boolean isBold = false, isItalic = false, isUnderline = false, isStrikethrough = false;
		for (int i = 1; i < words.length; i++) {
			isBold |= "bold".equals(words[i]);
			isItalic |= "italic".equals(words[i]);
			isUnderline |= "underline".equals(words[i]);
			isStrikethrough |= "strikethrough".equals(words[i]);
		}
		bold = isBold;
		italic = isItalic;
		underline = isUnderline;
		strikethrough = isStrikethrough;
	}

	/** @return the color, or null for a setting read from an unset value */
	public Color getColor() {
		return color;
	}

	/** @return the color as "#rrggbb", or null for a setting read from an unset value */
	public String getHexColorOrNull() {
		return color == null ? null : color.asHex();
	}

	public Boolean isBoldEnabled() {
		return bold;
	}

	public Boolean isItalicEnabled() {
		return italic;
	}

	public Boolean isUnderlineEnabled() {
		return underline;
	}

	public Boolean isStrikethroughEnabled() {
		return strikethrough;
	}
}
