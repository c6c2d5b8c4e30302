/*
 * Converts RGB strings into colors adapted by an optional theming bundle, reaching that bundle
 * only through reflection so this code runs without it. One shared instance caches converted
 * colors and clears them when the bundle reports a different workbench theme. A static helper
 * classifies any color as dark by its average channel value.
 */
package com.privavik.eclipse.tutorial.ui.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.osgi.framework.Bundle;

public class ThemeUtil {
    private static ThemeUtil instance = new ThemeUtil();
    private Map<String, RGB> colors = new HashMap<String, RGB>();
    // Workbench theme under which the entries in colors were converted.
    private Object lastWbColor;

    private ThemeUtil() {
    }

    public static ThemeUtil getInstance() {
        return instance;
    }

    public RGB getBackgroundFromDevStyle() {
        return getColorFromDevStyle("32,36,37");
    }

    public RGB getLinkColorFromDevStyle() {
        return getColorFromDevStyle("111,197,238");
    }

    /**
     * Returns the rgb color using dev style.
     * In case dev style is missing or inactive, or theme is light, will return null.
     */
    public RGB getColorFromDevStyle(String rgbString) {
        Bundle devStyleBundle = Platform.getBundle("com.privavik.eclipse.theming.ui");
        // Conversion is tried only when the bundle is installed and active and the system property
        // named here is set to "true"; Boolean.getBoolean reads that property rather than parsing
        // the string.
        if (devStyleBundle != null && devStyleBundle.getState() == Bundle.ACTIVE
                && Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark")) {
            try {
                Class<?> converterClass = devStyleBundle
                        .loadClass("com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS");
                Class<?> wbColorClass = devStyleBundle
                        .loadClass("com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor");
                Class<?> wbColorServiceClass = devStyleBundle
                        .loadClass("com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService");

                // The static getInstance is invoked with a null receiver, and the instance it
                // returns is then asked for the current theme object.
                Method currentWbThemeMethod = wbColorServiceClass.getDeclaredMethod("getCurrentWorkbenchTheme");
                currentWbThemeMethod.setAccessible(true);
                Method wcServiceInstanceMethod = wbColorServiceClass.getDeclaredMethod("getInstance");
                wcServiceInstanceMethod.setAccessible(true);
                Object wbColorServiceInstance = wcServiceInstanceMethod.invoke(null);
                Object currentWbColor = currentWbThemeMethod.invoke(wbColorServiceInstance);
                // The cache is keyed by the exact input string, so "32,36,37" and "32, 36, 37" are
                // separate entries. Only successful conversions are stored, and the cache is
                // emptied when the workbench theme changes.
                if (!Objects.equals(currentWbColor, lastWbColor)) {
                    colors.clear();
                    lastWbColor = currentWbColor;
                }
                RGB result = colors.get(rgbString);
                if (result != null) {
                    return result;
                }

                // The converter is static and takes the string plus the theme typed as the loaded
                // IWorkbenchColor interface, so the lookup needs that class.
                Method method = converterClass.getDeclaredMethod("getConvertedRGB", new Class<?>[] { String.class, wbColorClass });
                method.setAccessible(true);
                result = (RGB) method.invoke(null, new Object[] { rgbString, currentWbColor });
                colors.put(rgbString, result);
                return result;
            } catch (Exception e) {
                // do nothing
            }
        }
        // Reached when the bundle is absent, inactive or not dark, or when any reflective step
        // throws, such as a missing class or method.
        return null;
    }

    public static boolean isDarkColor(Color color) {
        RGB rgb = color.getRGB();
        // Integer mean of the channels: (32+36+37)/3 = 35, below 127, so dark; (205,205,205) gives
        // 205, light; exactly 127 counts as light.
        int meanRgb = (rgb.red + rgb.green + rgb.blue) / 3;
        if (meanRgb < 127) {
            return true;
        }
        return false;
    }
}
