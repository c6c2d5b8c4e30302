/*
 * A singleton that asks an optional theming bundle, through reflection, to convert an RGB string
 * for the current workbench theme, caching results per string. It returns null when the bundle is
 * absent or not active, when the dark flag property is not true, or when any reflective step
 * fails, so callers must handle null. The cache belongs to the theme object seen last and is
 * emptied when that object changes. isDarkColor is a separate static helper that does not use the
 * cache.
 */
package com.privavik.eclipse.code.ui.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.osgi.framework.Bundle;

public class ThemeUtil {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static ThemeUtil instance = new ThemeUtil();

    private Map<String, RGB> colors = new HashMap<>();
    // Workbench theme under which the entries in colors were converted.
    private Object lastWbColor;

    public static ThemeUtil getInstance() {
        return instance;
    }

    private ThemeUtil() {
    }

    /**
     * Passes a fixed RGB string to getColorFromDevStyle; the result may be null.
     */
    public RGB getBackgroundFromDevStyle() {
        return getColorFromDevStyle("32,36,37");
    }

    public RGB getLinkColorFromDevStyle() {
        return getColorFromDevStyle("111,197,238");
    }

    /**
     * Every theming class is looked up by name through the bundle's class loader, so this code
     * runs even when that bundle is missing.
     */
    public RGB getColorFromDevStyle(String rgbString) {
        Bundle devStyleBundle = Platform.getBundle("com.privavik.eclipse.theming.ui");
        if (devStyleBundle == null || devStyleBundle.getState() != Bundle.ACTIVE) {
            return null;
        }

        // Boolean.getBoolean reads a system property; if the property is missing or holds anything
        // other than "true", the result is false and this method returns null.
        if (!Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark")) {
            return null;
        }

        try {
            Class<?> converterClass = devStyleBundle
                .loadClass("com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS");
            Class<?> wbColorClass = devStyleBundle
                .loadClass("com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor");
            Class<?> wbColorServiceClass = devStyleBundle
                .loadClass("com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService");
            Method currentWbThemeMethod = wbColorServiceClass
                .getDeclaredMethod("getCurrentWorkbenchTheme");
            currentWbThemeMethod.setAccessible(true);

            Method wcServiceInstanceMethod = wbColorServiceClass.getDeclaredMethod("getInstance");
            wcServiceInstanceMethod.setAccessible(true);
            // getInstance is static, hence the null target.
            Object wbColorServiceInstance = wcServiceInstanceMethod.invoke(null);
            Object currentWbColor = currentWbThemeMethod.invoke(wbColorServiceInstance);
            // Only successful conversions are cached, and the cache is emptied when the workbench
            // theme changes.
            if (!Objects.equals(currentWbColor, lastWbColor)) {
                colors.clear();
                lastWbColor = currentWbColor;
            }
            RGB result = colors.get(rgbString);
            if (result != null) {
                return result;
            }

            Method method = converterClass.getDeclaredMethod("getConvertedRGB", String.class,
                wbColorClass);
            method.setAccessible(true);
            result = (RGB) method.invoke(null, rgbString, currentWbColor);

            colors.put(rgbString, result);
            return result;
        } catch (Exception ignore) {
        }
        return null;
    }

    public static boolean isDarkColor(Color color) {
        RGB rgb = color.getRGB();
        // Integer average of the three channels, with anything below 127 counting as dark. For
        // example, (30+40+50)/3 = 40 is dark, while 127,127,127 averages 127 and is not.
        if (((rgb.red + rgb.green + rgb.blue) / 3) < 127)
            return true;
        else
            return false;
    }
}
