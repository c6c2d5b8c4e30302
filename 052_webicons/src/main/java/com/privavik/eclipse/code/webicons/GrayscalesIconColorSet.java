/*
 * Fixed dark palette built from grays, with lookups backed by two maps filled once in the
 * constructor. asPrimary tries the per-color map, then the per-type map, then a light gray
 * default. asFill ignores the type and primary color: black stays black and every other color
 * becomes one dark gray.
 */
package com.privavik.eclipse.code.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class GrayscalesIconColorSet extends IconColorSet {

	private Map<IconColor, Color> colors;
	private Map<IconType, Color> typeColors;
	Color defaultColor;

	public GrayscalesIconColorSet() {
		this.colors = new HashMap<IconColor, Color>();
		this.typeColors = new HashMap<IconType, Color>();
		this.defaultColor = new Color(0xbe, 0xbe, 0xbe);
		// Colors without a case, such as red, get no entry, so asPrimary falls back to the type
		// color; red on STANDALONE yields 0xdedede.
		for (IconColor color : IconColor.values()) {
			switch (color) {
			case gray:
			case brown:
				colors.put(color, Color.gray);
				break;
			case black:
				colors.put(color, Color.black);
				break;
			case disabled:
				colors.put(color, new Color(0x5a, 0x5e, 0x66));
				break;
			case background:
				colors.put(color, new Color(0x2f, 0x34, 0x36));
				break;
			}
		}
		for (IconType type : IconType.values()) {
			switch (type) {
			case OVERLAY_BOTTOM:
				typeColors.put(type, new Color(0xbe, 0xbe, 0xbe));
				break;
			case OVERLAY_TOP:
				typeColors.put(type, new Color(0xff, 0xff, 0xff));
				break;
			case STANDALONE:
				typeColors.put(type, new Color(0xde, 0xde, 0xde));
				break;
			}
		}
	}

	@Override
	public Color asFill(IconColor color, IconType iconType, Color primaryColor) {
		if (color == IconColor.black) {
			return Color.black;
		}
		return new Color(0x40, 0x40, 0x41);
	}

	@Override
	public Color asPrimary(IconColor color, IconType iconType) {
		Color result;

		result = colors.get(color);
		if (result != null) {
			return result;
		}

		result = typeColors.get(iconType);
		if (result != null) {
			return result;
		}

		return defaultColor;
	}

	@Override
	boolean isDark() {
		return true;
	}

}
