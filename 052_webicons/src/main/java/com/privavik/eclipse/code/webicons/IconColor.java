package com.privavik.eclipse.code.webicons;

/**
 * Web icon color.
 */
public enum IconColor {
	/**
	 * disabled, foreground and background come after the hue names.
	 */
	white, gray, black, red, brown, green, yellow, orange, blue, magenta, purple, cyan, pink,
	// special ones
	disabled, foreground, background
}
