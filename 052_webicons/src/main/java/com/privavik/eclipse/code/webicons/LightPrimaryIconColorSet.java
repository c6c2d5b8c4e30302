/*
 * Maps each IconColor to a saturated AWT color for a light theme, and swaps white and black for
 * dark and light grays so they show on a light background. The table is filled on first use, when
 * the SWT list background is copied in. asFill then adjusts white, black and foreground fills
 * against the icon's primary color and passes every other color to asPrimary.
 */
package com.privavik.eclipse.code.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * A light color theme using primary colors.
 */
public class LightPrimaryIconColorSet extends IconColorSet {
	private Map<IconColor, Color> colors = new HashMap<>();
	private boolean initialized = false;

	private void initializeColors() {
		if (initialized) {
			return;
		}
		// Set before the loop, so later calls skip the rebuild and the SWT display is queried only
		// once.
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
				colors.put(color, new Color(215, 0, 0));
				break;
			case brown:
				colors.put(color, new Color(205, 133, 63));
				break;
			case green:
				colors.put(color, new Color(0, 153, 0));
				break;
			case yellow:
				colors.put(color, new Color(204, 204, 0));
				break;
			case orange:
				colors.put(color, new Color(230, 180, 0));
				break;
			case blue:
				colors.put(color, new Color(0, 128, 255));
				break;
			case magenta:
				colors.put(color, Color.MAGENTA);
				break;
			case purple:
				colors.put(color, new Color(148, 0, 211));
				break;
			case cyan:
				colors.put(color, new Color(0, 204, 204));
				break;
			case pink:
				colors.put(color, Color.PINK);
				break;
			case disabled:
				colors.put(color, new Color(180, 180, 180));
				break;
			// Foreground is a fixed gray here, so only constants not listed above fall through to
			// the system list foreground in the default branch.
			case foreground:
				colors.put(color, Color.GRAY);
				break;
			case background:
				org.eclipse.swt.graphics.Color c = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
				colors.put(color, new Color(c.getRed(), c.getGreen(), c.getBlue()));
				break;
			default:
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
		// With a blue primary (0, 128, 255) the sum is 383, which is neither above 500 nor below
		// 300, so white stays white and black stays black; a yellow primary (204, 204, 0) sums to
		// 408 and gives the same result.
		case white: return isBrightColor(primaryColor) ? Color.BLACK : Color.WHITE;
		// Black softens to light gray only when the primary sums below 300, as red (215, 0, 0)
		// does at 215.
		case black: return isDarkColor(primaryColor) ? Color.LIGHT_GRAY : Color.BLACK;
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
		initializeColors();
		// Checked before the table lookup, so a black on OVERLAY_TOP ignores the light gray stored
		// for black.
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
