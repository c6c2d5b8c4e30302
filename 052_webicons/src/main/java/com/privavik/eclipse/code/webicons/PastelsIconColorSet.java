/*
 * Maps each IconColor to a fixed pastel AWT color for a dark theme, with a dark background and
 * light gray as the fallback. The table is filled in the constructor and needs no SWT display.
 * asFill and asPrimary both return the stored color unchanged.
 */
package com.privavik.eclipse.code.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * A dark color theme using pastel colors.
 */
public class PastelsIconColorSet extends IconColorSet {
	private Map<IconColor, Color> colors = new HashMap<>();
	
	public PastelsIconColorSet() {
		// Every IconColor constant gets an entry; those not listed, foreground among them, fall to
		// the light gray default.
		for (IconColor color : IconColor.values()) {
			switch (color) {
			case white:
				colors.put(color, Color.white);
				break;
			case gray:
				colors.put(color, Color.GRAY);
				break;
			case black:
				colors.put(color, Color.BLACK);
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
				colors.put(color, new Color(90, 94, 102));
				break;
			case background:
				colors.put(color, new Color(47, 52, 54));
				break;
			default:
				colors.put(color, new Color(204, 204, 204));
				break;
			}
		}
	}

	@Override
	public Color asFill(IconColor color, IconType iconType, Color primaryColor) {
		// The primary color and icon type are ignored, so fills match primaries and a top-overlay
		// black stays black.
		return asPrimary(color, iconType);
	}
	
	@Override
	public Color asPrimary(IconColor color, IconType iconType) {
		// A plain lookup with no OVERLAY_TOP special case, unlike the light sets.
		return colors.get(color);
	}

	@Override
	boolean isDark() {
		return true;
	}
}
