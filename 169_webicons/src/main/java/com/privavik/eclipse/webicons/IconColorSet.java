package com.privavik.eclipse.webicons;

import java.awt.Color;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;

/**
 * Color sets for web icons
 */
public abstract class IconColorSet {

    public enum ColorSetChoice {
        /**
         * Pick appropriate set for light environment
         */
        Light,
        /**
         * Pick appropriate set for dark environment
         */
        Dark
    };

    /**
     * Color set identifier for Eclipse Instance Preferences
     */
    public static final String SET_PRIMARY = "primary"; //$NON-NLS-1$

    /**
     * Color set identifier for Eclipse Instance Preferences
     */
    public static final String SET_PASTEL = "pastel"; //$NON-NLS-1$

    /**
     * Color set identifier for Eclipse Instance Preferences
     */
    public static final String SET_GRAYSCALE = "grayscale"; //$NON-NLS-1$

    /**
     * Primary colors, switching between light and dark variants
     */
    public static IconColorSet PRIMARY_COLOR_SET = new DynamicIconColorSet(
            new LightPrimaryIconColorSet(), new PrimaryIconColorSet());

    /**
     * Pastel colors, switching between light and dark variants
     */
    public static IconColorSet PASTELS_COLOR_SET = new DynamicIconColorSet(
            new LightPastelsIconColorSet(), new PastelsIconColorSet());

    /**
     * Color set based on grayscale colors
     */
    public static IconColorSet GRAYSCALE_COLOR_SET = new GrayscalesIconColorSet();

    /**
     * Color set for disabled icons
     */
    public static IconColorSet DISABLE_COLOR_SET = new DisableIconColorSet();

    /**
     * Filled lazily by getDefaultColorSet. Null means not yet resolved.
     */
    private static IconColorSet defaultColorSet = null;

    /**
     * Translate the given color to its fill color.
     * 
     * @param fillColor
     *            symbolic fill color
     * @param iconType
     *            type of the icon covering the given color
     * @param primaryColor
     *            the resolved primary color
     * @return AWT color for fill
     */
    public abstract java.awt.Color asFill(IconColor fillColor, IconType iconType, Color primaryColor);

    /**
     * Return the color set selected in the instance preferences, or the
     * primary color set when no instance location is set
     * 
     * @return the default color set
     */
    public static IconColorSet getDefaultColorSet() {
        // The result is cached only once a known preference value is read. Before an instance
        // location is set, PRIMARY_COLOR_SET is returned without caching, so a later call can
        // still read the preference.
        if (defaultColorSet == null) {
            Location location = Platform.getInstanceLocation();
            if (location == null || !location.isSet())
                return PRIMARY_COLOR_SET;
            IEclipsePreferences prefs = InstanceScope.INSTANCE
                    .getNode("com.privavik.eclipse.theming.ui"); //$NON-NLS-1$
            // A missing key defaults to primary. An unrecognized value returns PRIMARY_COLOR_SET
            // without caching, so the preference is read again on the next call.
            String set = prefs.get("iconcolormode", SET_PRIMARY); //$NON-NLS-1$
            switch (set) {
            case SET_PASTEL:
                defaultColorSet = PASTELS_COLOR_SET;
                break;
            case SET_PRIMARY:
                defaultColorSet = PRIMARY_COLOR_SET;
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

    /**
     * Translate the given color and icon type to its associated color taken
     * by default for the given icon {@code type}.
     * 
     * @param primaryColor
     *            symbolic color for the passed icon type, usually
     *            {@link IconColor#black}
     * @param iconType
     *            type of the icon covering the given color
     * @return AWT primary scheme color for the given symbolic color and icon
     *         type
     */
    public abstract java.awt.Color asPrimary(IconColor primaryColor,
            IconType iconType);

    /**
     * Dynamic sets answer this from whichever variant is active at the time of the call.
     */
    abstract boolean isDark();

    /**
     * Translate the given color to its fill SWT color. Use this method
     * in viewer label providers and method close to rendering operations
     * 
     * @param fillColor
     *            symbolic fill color passed as input value drawing or painting
     *            method
     * @param iconType
     *            type of the icon covering the given color
     * @param primaryColor
     *            the primary color
     * @return new SWT color for fill
     */
    public org.eclipse.swt.graphics.Color asFillSWT(IconColor fillColor,
            IconType iconType, IconColor primaryColor) {
        // The fill is derived from the resolved primary color, so asPrimary has to run first.
        java.awt.Color result = asFill(fillColor, iconType,
                asPrimary(primaryColor, iconType));
        // A new SWT Color is created on every call from the red, green and blue channels only, so
        // the AWT alpha is not carried over.
        return new org.eclipse.swt.graphics.Color(Display.getDefault(),
                result.getRed(), result.getGreen(), result.getBlue());
    }

    /**
     * Translate the given color to its associated SWT color taken by default
     * for the given icon {@code type}. This method is suitable for use in
     * viewer label providers and generally as fast answer to render a color
     * 
     * @param symbolicColor
     *            symbolic color for the passed icon type, usually
     *            {@link IconColor#black}
     * @param type
     *            type of the icon covering the given color passed as input
     *            value painting method
     * @return new SWT primary scheme color for the given symbolic color and
     *         icon type
     */
    public org.eclipse.swt.graphics.Color asPrimarySWT(
            IconColor symbolicColor, IconType type) {
        java.awt.Color result = asPrimary(symbolicColor, type);
        // Same channel-only conversion as asFillSWT, without the fill step.
        return new org.eclipse.swt.graphics.Color(Display.getDefault(),
                result.getRed(), result.getGreen(), result.getBlue());
    }

    /**
     * True only when the theme preference holds exactly this theme id. An unset themeid gives
     * false.
     */
    static boolean isDarkestDark() {
        IEclipsePreferences pref = InstanceScope.INSTANCE
                .getNode("org.eclipse.e4.ui.css.swt.theme"); //$NON-NLS-1$
        return "com.privavik.eclipse.themes.dark".equals(pref //$NON-NLS-1$
                .get("themeid", null)); //$NON-NLS-1$
    }
    
    /**
     * Wipe the color set cache
     */
    public static void flushCache() {
        // Fresh instances replace the shared sets, which also drops any force() override made on
        // the old dynamic sets. References taken earlier keep the old instances, and
        // DISABLE_COLOR_SET is not rebuilt.
        PRIMARY_COLOR_SET = new DynamicIconColorSet(
                new LightPrimaryIconColorSet(), new PrimaryIconColorSet());
        PASTELS_COLOR_SET = new DynamicIconColorSet(
                new LightPastelsIconColorSet(), new PastelsIconColorSet());
        GRAYSCALE_COLOR_SET = new GrayscalesIconColorSet();
        // The next getDefaultColorSet call reads the preference again.
        defaultColorSet = null;
    }

}
