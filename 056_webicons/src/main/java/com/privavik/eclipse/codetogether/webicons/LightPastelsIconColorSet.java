package com.privavik.eclipse.codetogether.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Light-theme pastel palette; isDark always reports false. The map is filled lazily on the first
 * asFill or asPrimary call, and every IconColor value gets an entry.
 */
public class LightPastelsIconColorSet extends IconColorSet {

	private Map<IconColor, java.awt.Color> colors = new HashMap<IconColor, java.awt.Color>();
	private boolean initialized = false;

	private void initializeColors() {
		if (initialized)
			return;

		initialized = true;

		for (IconColor color : IconColor.values()) {
			switch (color) {
			// The names are inverted here: white maps to dark gray and black to light gray
			// (220,220,220).
			case white:
				colors.put(color, java.awt.Color.DARK_GRAY);
				break;
			case gray:
				colors.put(color, java.awt.Color.gray);
				break;
			case black:
				colors.put(color, new java.awt.Color(220, 220, 220));
				break;
			case red:
				colors.put(color, new java.awt.Color(255, 105, 97));
				break;
			case brown:
				colors.put(color, new java.awt.Color(139, 119, 101));
				break;
			case green:
				colors.put(color, new java.awt.Color(85, 158, 131));
				break;
			case yellow:
				colors.put(color, new java.awt.Color(195, 203, 113));
				break;
			case orange:
				colors.put(color, new java.awt.Color(255, 179, 71));
				break;
			case blue:
				colors.put(color, new java.awt.Color(27, 133, 184));
				break;
			case magenta:
				colors.put(color, new java.awt.Color(238, 130, 138));
				break;
			case purple:
				colors.put(color, new java.awt.Color(179, 158, 181));
				break;
			case cyan:
				colors.put(color, new java.awt.Color(95, 158, 160));
				break;
			case pink:
				colors.put(color, new java.awt.Color(255, 209, 220));
				break;
			case disabled:
				colors.put(color, new java.awt.Color(180, 180, 180));
				break;
			// Background and foreground copy the SWT list colors of the default display into AWT
			// by RGB. Any constant not listed also takes the foreground color.
			case background: {
				org.eclipse.swt.graphics.Color c = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
				colors.put(color, new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue()));
				break;
			}
			case foreground:
			default: {
				org.eclipse.swt.graphics.Color c = Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
				colors.put(color, new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue()));
				break;
			}
			}
		}

	}

	@Override
	public Color asFill(IconColor color, IconType iconType, Color primaryColor) {
		initializeColors();
		switch (color) {
		// Only white, black and foreground read primaryColor, so it must be non-null for them.
		case white:
			if (isBrightColor(primaryColor))
				return Color.DARK_GRAY;
			return Color.white;
		case black:
			if (isBrightColor(primaryColor))
				return Color.black;
			return Color.LIGHT_GRAY;
		case foreground:
			if (isDarkColor(primaryColor))
				return Color.LIGHT_GRAY;
			return Color.DARK_GRAY;
		default:
			return asPrimary(color, iconType);
		}
	}

	/**
	 * Brightness is the plain RGB sum, 0 to 765: above 500 is bright, below 300 is dark, and in
	 * between is neither. Pastel orange (255,179,71) sums to 505, so it counts as bright.
	 */
	private boolean isBrightColor(Color primaryColor) {
		if (primaryColor.getRed() + primaryColor.getGreen() + primaryColor.getBlue() > 500)
			return true;
		return false;
	}

	private boolean isDarkColor(Color primaryColor) {
		if (primaryColor.getRed() + primaryColor.getGreen() + primaryColor.getBlue() < 300)
			return true;
		return false;
	}

	@Override
	public Color asPrimary(IconColor color, IconType iconType) {
		initializeColors();
		// A black top overlay becomes white instead of the stored light gray.
		if (color == IconColor.black && iconType == IconType.OVERLAY_TOP)
			return Color.WHITE;
		return colors.get(color);
	}

	@Override
	boolean isDark() {
		return false;
	}

}
