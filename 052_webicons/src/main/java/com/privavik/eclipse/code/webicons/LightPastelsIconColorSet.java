/*
 * Maps each IconColor to an AWT color for a light theme with pastel hues, and swaps white and
 * black for dark and light grays so they stay visible on a light background. The table is built
 * lazily on the first asPrimary or asFill call, and that is also when the SWT display is first
 * asked for its list background and foreground. asFill reuses asPrimary for most colors but picks
 * white, black and foreground fills by how light the icon's primary color is.
 */
package com.privavik.eclipse.code.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * A light color theme using pastel colors.
 */
public class LightPastelsIconColorSet extends IconColorSet {
	/**
	 * Holds one entry for every IconColor constant once initializeColors has run.
	 */
	private Map<IconColor, Color> colors = new HashMap<>();
	/**
	 * Guards initializeColors so the map is filled, and the SWT system colors are read, only once
	 * per instance.
	 */
	private boolean initialized = false;

	private void initializeColors() {
		if (initialized) {
			return;
		}
		initialized = true;
		for (IconColor color : IconColor.values()) {
			switch (color) {
			case white:
				colors.put(color, Color.DARK_GRAY);
				break;
			case gray:
				colors.put(color, Color.GRAY);
				break;
			case black:
				colors.put(color, new Color(220, 220, 220));
				break;
			case red:
				colors.put(color, new Color(255, 105, 97));
				break;
			case brown:
				colors.put(color, new Color(139, 119, 101));
				break;
			case green:
				colors.put(color, new Color(85, 158, 131));
				break;
			case yellow:
				colors.put(color, new Color(195, 203, 113));
				break;
			case orange:
				colors.put(color, new Color(255, 179, 71));
				break;
			case blue:
				colors.put(color, new Color(27, 133, 184));
				break;
			case magenta:
				colors.put(color, new Color(238, 130, 138));
				break;
			case purple:
				colors.put(color, new Color(179, 158, 181));
				break;
			case cyan:
				colors.put(color, new Color(95, 158, 160));
				break;
			case pink:
				colors.put(color, new Color(255, 209, 220));
				break;
			case disabled:
				colors.put(color, new Color(180, 180, 180));
				break;
			case background:
				// The SWT system color is copied into a new AWT color by its components, because
				// the rest of the code works in java.awt.Color.
				org.eclipse.swt.graphics.Color c = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
				colors.put(color, new Color(c.getRed(), c.getGreen(), c.getBlue()));
				break;
			default:
				// remaining colors (foreground) follow the system list foreground
				c = Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
				colors.put(color, new Color(c.getRed(), c.getGreen(), c.getBlue()));
				break;
			}
		}
	}

	@Override
	public Color asFill(IconColor color, IconType iconType, Color primaryColor) {
		initializeColors();
		switch (color) {
		// Brightness is the plain sum of red, green and blue: above 500 counts as bright, below
		// 300 as dark, and sums from 300 to 500 are neither. For the pink primary (255, 209, 220)
		// the sum is 684, so a white fill turns dark gray.
		case white: return isBrightColor(primaryColor) ? Color.DARK_GRAY : Color.WHITE;
		case black: return isBrightColor(primaryColor) ? Color.BLACK : Color.LIGHT_GRAY;
		// Foreground turns light gray only on a dark primary; the blue (27, 133, 184) sums to 344,
		// so it gets dark gray.
		case foreground: return isDarkColor(primaryColor) ? Color.LIGHT_GRAY : Color.DARK_GRAY;
		default:
			return asPrimary(color, iconType);
		}
	}

	private boolean isBrightColor(java.awt.Color primaryColor) {
		if (primaryColor.getRed() + primaryColor.getGreen() + primaryColor.getBlue() > 500) {
			return true;
		}
		return false;
	}

	private boolean isDarkColor(java.awt.Color primaryColor) {
		if (primaryColor.getRed() + primaryColor.getGreen() + primaryColor.getBlue() < 300) {
			return true;
		}
		return false;
	}

	@Override
	public Color asPrimary(IconColor color, IconType iconType) {
		// Needed here as well, because asPrimary can be called directly without going through
		// asFill.
		initializeColors();
		if (color == IconColor.black && iconType == IconType.OVERLAY_TOP) {
			return Color.WHITE; // make the top-overlay black become white
		} else {
			return colors.get(color);
		}
	}

	@Override
	boolean isDark() {
		return false;
	}
}
