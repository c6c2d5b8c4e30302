/*
 * Named RGB constants plus a static map that backs get; RGB compares by component values, so equal
 * colors share one key.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colors, created once per RGB value and cached.
 * 
 */
public class Colors {

	public static final RGB BLACK = new RGB(0,0,0);
	public static final RGB GREEN = new RGB(60,229,168);
	public static final RGB DARK_GRAY = new RGB(150,150,150);
	public static final RGB GRAY = new RGB(205, 216, 212);
	public static final RGB RED = new RGB(246, 107, 107);
	public static final RGB BLUE = new RGB(77, 215, 249);
	public static final RGB DARK_BLUE = new RGB(40, 35, 89);
	public static final RGB WHITE = new RGB(255, 255, 255);
	public static final RGB LIGHT_GRAY = new RGB(240, 245, 243);
	public static final RGB MEDIUM_GRAY = new RGB(234, 238, 237);
	public static final RGB LIGHT_GREEN = new RGB(245, 253, 250);

	private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();
	
	/**
	 * On a miss it creates the Color on Display.getCurrent, which is null off the UI thread, so
	 * the first call for each RGB belongs on that thread; later calls return the cached instance.
	 */
	public static Color get(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		
		return color;
	}
}
