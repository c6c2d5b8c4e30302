/*
 * Holds shared SWT colors for the templates UI, created once on the default display when the class
 * loads. getItemSubtitleColor picks either the info color or a lighter variant, depending on
 * whether a dark theme is active.
 */
package com.privavik.eclipse.dashboard.templates;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * SWT colors used by the templates UI.
 *
 */
public class TemplatesColors {

    private static RGB INFO_RGB = new RGB(41, 43, 135);
    // #29:2B:87
    public static Color INFO_COLOR = new Color(Display.getDefault(), INFO_RGB);
    /**
     * Adds 50 to each channel of the info color, giving 91, 93, 185, which stays within the 0 to
     * 255 range.
     */
    public static Color ADJUSTED_SUBTITLE_COLOR = new Color(Display.getDefault(), INFO_RGB.red + 50, INFO_RGB.green + 50, INFO_RGB.blue + 50);;

    // #FFFFFF
    public static Color WHITE_COLOR = new Color(Display.getDefault(), 255, 255, 255);

    // #000000
    public static Color BLACK_COLOR = new Color(Display.getDefault(), 0, 0, 0);;

    public static Color GRAY_COLOR = new Color(Display.getDefault(), 192, 192, 192);;

    /**
     * Checks the theme on every call, so the result follows theme changes.
     */
    public static final Color getItemSubtitleColor() {
        if (PlatformUIUtil.isDarkThemeUsed()) {
            return ADJUSTED_SUBTITLE_COLOR;
        }
        return INFO_COLOR;
    }

}
