/*
 * Base for icon palettes that map an IconColor and IconType to AWT primary and fill colors, with
 * helpers that convert them to SWT colors on the default display. It keeps three shared palettes,
 * primary and pastel each wrapping a light and a dark variant, plus grayscale, and resolves the
 * default one from the icon color mode preference. Building these palettes in static initializers
 * means first use of this class also runs the workbench lookup in DynamicIconColorSet.
 */
package com.privavik.eclipse.code.webicons;

import java.awt.Color;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;

/**
 * Icon color scheme.
 */
public abstract class IconColorSet {

	public static final String SET_PRIMARY = "primary";
	public static final String SET_PASTEL = "pastel";
	public static final String SET_GRAYSCALE = "grayscale";

	public enum ColorSetChoice {
		Light, Dark
	}

	/**
	 * Public and non-final because flushCache replaces them; references taken earlier keep the old
	 * instances.
	 */
	public static IconColorSet PRIMARY_COLOR_SET = new DynamicIconColorSet(
			new LightPrimaryIconColorSet(), new PrimaryIconColorSet());
	public static IconColorSet PASTELS_COLOR_SET = new DynamicIconColorSet(
			new LightPastelsIconColorSet(), new PastelsIconColorSet());
	public static IconColorSet GRAYSCALE_COLOR_SET = new GrayscalesIconColorSet();

	/**
	 * Null until a recognised preference is read; flushCache resets it.
	 */
	private static IconColorSet defaultColorSet = null;

	public IconColorSet() {
	}

	public abstract Color asFill(IconColor color, IconType iconType,
			Color primaryColor);

	/**
	 * Before the instance location is set, this returns PRIMARY_COLOR_SET without caching it, so
	 * the preference is read later. An unrecognised mode string caches nothing and returns
	 * PRIMARY_COLOR_SET. Each later call then rereads the preference.
	 */
	public static IconColorSet getDefaultColorSet() {
		if (defaultColorSet == null) {
			Location instanceLocation = Platform.getInstanceLocation();
			if (instanceLocation == null || !instanceLocation.isSet()) {
				return PRIMARY_COLOR_SET;
			}
			// A missing preference reads as primary.
			String colorMode = InstanceScope.INSTANCE
					.getNode("com.privavik.eclipse.theming.ui")
					.get("iconcolormode", SET_PRIMARY);
			switch (colorMode) {
			case SET_PRIMARY:
				defaultColorSet = PRIMARY_COLOR_SET;
				break;
			case SET_PASTEL:
				defaultColorSet = PASTELS_COLOR_SET;
				break;
			case SET_GRAYSCALE:
				defaultColorSet = GRAYSCALE_COLOR_SET;
				break;
			default:
				return PRIMARY_COLOR_SET;
			}
		}
		return defaultColorSet;
	}

	public abstract Color asPrimary(IconColor color, IconType iconType);

	abstract boolean isDark();

	/**
	 * The primary color is resolved first with the same icon type and handed to asFill; the SWT
	 * color gets only red, green and blue, so alpha is dropped.
	 */
	public org.eclipse.swt.graphics.Color asFillSWT(IconColor color,
			IconType iconType, IconColor primaryColor) {
		Color c = asFill(color, iconType, asPrimary(primaryColor, iconType));
		return new org.eclipse.swt.graphics.Color(Display.getDefault(),
				c.getRed(), c.getGreen(), c.getBlue());
	}

	public org.eclipse.swt.graphics.Color asPrimarySWT(IconColor color,
			IconType iconType) {
		Color c = asPrimary(color, iconType);
		return new org.eclipse.swt.graphics.Color(Display.getDefault(),
				c.getRed(), c.getGreen(), c.getBlue());
	}

	/**
	 * Exact id match, unlike the prefix test in DynamicIconColorSet.isEclipseDarkTheme.
	 */
	static boolean isDarkestDark() {
		IEclipsePreferences prefs = InstanceScope.INSTANCE
				.getNode("org.eclipse.e4.ui.css.swt.theme"); //$NON-NLS-1$
		return "com.privavik.eclipse.themes.dark".equals(prefs.get("themeid",
				null));
	}

	/**
	 * Rebuilds all three palettes, which also drops any force override, and clears the default so
	 * the next getDefaultColorSet rereads the preference.
	 */
	public static void flushCache() {
		PRIMARY_COLOR_SET = new DynamicIconColorSet(
		  new LightPrimaryIconColorSet(), new PrimaryIconColorSet());
		PASTELS_COLOR_SET = new DynamicIconColorSet(
		  new LightPastelsIconColorSet(), new PastelsIconColorSet());
		GRAYSCALE_COLOR_SET = new GrayscalesIconColorSet();
		defaultColorSet = null;
	}
}
