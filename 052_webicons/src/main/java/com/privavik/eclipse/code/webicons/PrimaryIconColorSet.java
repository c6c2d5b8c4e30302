/*
 * Maps each IconColor constant to a fixed AWT color, filled once in the constructor, and answers
 * primary and fill lookups from that one map, so an icon's fill always equals its primary color
 * here.
 */
package com.privavik.eclipse.code.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class PrimaryIconColorSet extends IconColorSet {

	/**
	 * After construction this holds an entry for every IconColor value, so a lookup with a
	 * non-null key never returns null.
	 */
	private Map<IconColor, Color> colors = new HashMap<IconColor, Color>();
	
	public PrimaryIconColorSet() {
		for (IconColor ic : IconColor.values()) {
			switch (ic) {
			case white:
				colors.put(ic, Color.white);
				break;
				
			case gray:
				colors.put(ic, Color.gray);
				break;
				
			case black:
				colors.put(ic, Color.black);
				break;
				
			case red:
				colors.put(ic, new Color(215, 0, 0));
				break;
				
			case brown:
				colors.put(ic, new Color(205, 133, 63));
				break;
				
			case green:
				colors.put(ic, new Color(35, 200, 46));
				break;
				
			case yellow:
				colors.put(ic, Color.yellow);
				break;
				
			case orange:
				colors.put(ic, Color.orange);
				break;
				
			case blue:
				colors.put(ic, new Color(90, 120, 255));
				break;
				
			case magenta:
				colors.put(ic, Color.magenta);
				break;
			case purple:
				colors.put(ic, new Color(148, 0, 211));
				break;
				
			case cyan:
				colors.put(ic, Color.cyan);				
				break;
				
			case pink:
				colors.put(ic, Color.pink);

				break;
			case disabled:
				colors.put(ic, new Color(90, 94, 102));

				break;
				
			case background:
				colors.put(ic, new Color(47, 52, 54));

				break;

			// Any constant not listed above gets light gray (204, 204, 204) rather than being left
			// out of the map.
			default:
				colors.put(ic, new Color(204, 204, 204));
			}
		}
	}
	
	/**
	 * The type and the primary color passed in are ignored; the fill is the color's own entry.
	 */
	@Override
	public Color asFill(IconColor color, IconType type, Color primary) {
		return asPrimary(color, type);
	}

	@Override
	public Color asPrimary(IconColor color, IconType type) {
		return colors.get(color);
	}
	
	@Override
	boolean isDark() {
		return true;
	}	
}
