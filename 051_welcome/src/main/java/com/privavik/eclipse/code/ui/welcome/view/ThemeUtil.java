/*
 * Asks an optional theming bundle, through reflection, to convert fixed RGB strings into colors
 * that match the current workbench theme, and offers a brightness test for SWT colors. The
 * singleton caches converted colors by RGB string and clears that cache when the theme object
 * changes. If the bundle is missing or not active, if the dark-theme system property is not true,
 * or if any reflective step fails, getColorFromDevStyle returns null, so callers need a fallback.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.osgi.framework.Bundle;

public class ThemeUtil {

    // Reads theme-converted colors from the theming bundle via reflection
    // and caches them per RGB string.
    
    private static ThemeUtil instance = new ThemeUtil(); 
    
    private Map<String, RGB> colors = new HashMap<>();
    // Workbench theme under which the entries in colors were converted.
    private Object lastWbColor;
    
    private ThemeUtil() {}
    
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
     * rgbString is a comma-separated red, green and blue triple, as in the two wrappers above. The
     * reflective lookups run on every call, and only the conversion itself is skipped on a cache
     * hit.
     */
    public RGB getColorFromDevStyle(String rgbString) {
        Bundle devStyleBundle = Platform.getBundle("com.privavik.eclipse.theming.ui");
        if(devStyleBundle != null && devStyleBundle.getState() == Bundle.ACTIVE && Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark")) {
            try {
                Class<?> converterClass = devStyleBundle.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS");
                Class<?> wbColorClass = devStyleBundle.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor");
                Class<?> wbColorServiceClass = devStyleBundle.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService");
                
                // setAccessible allows these methods to be invoked even if they are not public.
                Method currentWbThemeMethod = wbColorServiceClass.getDeclaredMethod("getCurrentWorkbenchTheme");
                currentWbThemeMethod.setAccessible(true);
                Method wcServiceInstanceMethod = wbColorServiceClass.getDeclaredMethod("getInstance");
                wcServiceInstanceMethod.setAccessible(true);
                Object wbColorServiceInstance = wcServiceInstanceMethod.invoke(null);
                
                Object currentWbColor = currentWbThemeMethod.invoke(wbColorServiceInstance);
                // Only successful conversions are cached, and the cache is emptied when the
                // workbench theme changes.
                if (!Objects.equals(currentWbColor, lastWbColor)) {
                    colors.clear();
                    lastWbColor = currentWbColor;
                }
                RGB result = colors.get(rgbString);
                if (result != null) {
                    return result;
                }
                
                Method method = converterClass.getDeclaredMethod("getConvertedRGB", String.class, wbColorClass);
                method.setAccessible(true);
                // Invoked with a null target, so getConvertedRGB is called as a static method.
                result = (RGB) method.invoke(null, rgbString, currentWbColor);
                colors.put(rgbString, result);
                return result;
            } catch (Exception e) {
                // just return null
            }
        }
        return null;
    }
    
    /**
     * Averages the three channels with integer division and calls the color dark below 127. For
     * example, (100,120,140) averages 120 and is dark, while (130,130,130) averages 130 and is
     * not.
     */
    public static boolean isDarkColor(Color color) {
        RGB rgb = color.getRGB();
        if ((rgb.red + rgb.green + rgb.blue) / 3 < 127) {
            return true;
        }
        return false;
    }
}
