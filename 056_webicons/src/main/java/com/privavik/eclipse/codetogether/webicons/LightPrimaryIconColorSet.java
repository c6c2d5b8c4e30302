package com.privavik.eclipse.codetogether.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Light-theme palette of saturated colors, filled lazily like the pastel set; isDark always
 * reports false.
 */
public class LightPrimaryIconColorSet extends IconColorSet {

	private Map<IconColor, java.awt.Color> colors = new HashMap<IconColor, java.awt.Color>();
	private boolean initialized = false;

	private void initializeColors() {
		if (initialized)
			return;

		initialized = true;

		for (IconColor color : IconColor.values()) {
			switch (color) {
			case white:
				colors.put(color, Color.DARK_GRAY);
				break;
			case gray:
				colors.put(color, java.awt.Color.gray);
				break;
			case black:
				colors.put(color, new java.awt.Color(220, 220, 220));
				break;
			case red:
				colors.put(color, new java.awt.Color(215, 0, 0));
				break;
			case brown:
				colors.put(color, new java.awt.Color(205, 133, 63));
				break;
			case green:
				colors.put(color, new java.awt.Color(0, 153, 0));
				break;
			case yellow:
				colors.put(color, new java.awt.Color(204, 204, 0));
				break;
			case orange:
				colors.put(color, new java.awt.Color(230, 180, 0));
				break;
			case blue:
				colors.put(color, new java.awt.Color(0, 128, 255));
				break;
			case magenta:
				colors.put(color, java.awt.Color.magenta);
				break;
			case purple:
				colors.put(color, new java.awt.Color(148, 0, 211));
				break;
			case cyan:
				colors.put(color, new java.awt.Color(0, 204, 204));
				break;
			case pink:
				colors.put(color, java.awt.Color.pink);
				break;
			case disabled:
				colors.put(color, new java.awt.Color(180, 180, 180));
				break;
			case background: {
				org.eclipse.swt.graphics.Color c = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
				colors.put(color, new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue()));
				break;
			}
			// Unlike the pastel set, foreground is a fixed gray. Only constants not listed take
			// the SWT list foreground.
			case foreground:
				colors.put(color, java.awt.Color.gray);
				break;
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
		case white:
			if (isBrightColor(primaryColor))
				return java.awt.Color.BLACK;
			return java.awt.Color.white;
		// Black fill turns light gray only on a dark primary, the reverse test of the pastel set.
		// Red (215,0,0) sums to 215, under 300, so it gets light gray; yellow (204,204,0) sums to
		// 408 and keeps black.
		case black:
			if (isDarkColor(primaryColor))
				return Color.LIGHT_GRAY;
			return java.awt.Color.black;
		case foreground:
			if (isDarkColor(primaryColor))
				return Color.LIGHT_GRAY;
			return Color.DARK_GRAY;
		default:
			return asPrimary(color, iconType);
		}
	}

	/**
	 * RGB sum above 500 is bright and below 300 is dark; 300 to 500 is neither, so white fill
	 * stays white there.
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
		// A black top overlay is drawn white instead of the stored light gray.
		if (color == IconColor.black && iconType == IconType.OVERLAY_TOP)
			return java.awt.Color.WHITE;
		return colors.get(color);
	}

	@Override
	boolean isDark() {
		return false;
	}

}
