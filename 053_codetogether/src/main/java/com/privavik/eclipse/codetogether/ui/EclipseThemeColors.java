package com.privavik.eclipse.codetogether.ui;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Eclipse theme specific color providers.
 * 
 */
public class EclipseThemeColors {

	private static String HYPERLINK_COLOR = "codemix.hyperlink.color"; //$NON-NLS-1$
	private static String EMPHASIS_COLOR = "codemix.emphasis.color"; //$NON-NLS-1$
	private static String TEXT_COLOR = "codemix.text.color"; //$NON-NLS-1$

	/**
	 * Resolved colors keyed by the input string. Only successful lookups are stored, so a null
	 * result is retried on the next call, and entries are dropped when the workbench theme changes.
	 */
	private static Map<String, RGB> colors = new HashMap<>();

	/**
	 * Workbench theme under which the entries in {@link #colors} were resolved.
	 */
	private static Object lastWbColor;

	/**
	 * Provides color for hyperlinks in various controls
	 * 
	 * @return System color for hyperlinks on light theme and custom color for hyperlink on dark theme
	 */
	public static Color getHyperLinkColor() {
		if (!PlatformUIUtil.isEclipseDarkTheme()) {
			return Display.getDefault().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
		}
		// On the dark theme the color is kept in the JFace color registry, which owns the Color,
		// so callers must not dispose it.
		Color color = JFaceResources.getColorRegistry().get(HYPERLINK_COLOR);
		// A missing or disposed entry is re-registered so that the registry hands out a new Color.
		if (color == null || color.isDisposed()) {
			JFaceResources.getColorRegistry().put(HYPERLINK_COLOR, new RGB(111, 197, 238));
			return JFaceResources.getColorRegistry().get(HYPERLINK_COLOR);
		}
		return color;
	}

	/**
	 * Provides color for emphasized text in various controls
	 * 
	 * @return Dark blue color on light theme and custom color on dark theme
	 */
	public static Color getEmphasisColor() {
		if (!PlatformUIUtil.isEclipseDarkTheme()) {
			return Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE);
		}
		Color color = JFaceResources.getColorRegistry().get(EMPHASIS_COLOR);
		if (color == null || color.isDisposed()) {
			JFaceResources.getColorRegistry().put(EMPHASIS_COLOR, new RGB(190, 190, 240));
			return JFaceResources.getColorRegistry().get(EMPHASIS_COLOR);
		}
		return color;
	}

	/**
	 * 
	 * @return Black color on light theme and custom color on dark theme
	 */
	public static Color getTextColor() {
		if (!PlatformUIUtil.isEclipseDarkTheme()) {
			return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		}
		Color color = JFaceResources.getColorRegistry().get(TEXT_COLOR);
		if (color == null || color.isDisposed()) {
			JFaceResources.getColorRegistry().put(TEXT_COLOR, new RGB(205, 205, 205));
			return JFaceResources.getColorRegistry().get(TEXT_COLOR);
		}
		return color;
	}

	/**
	 * Obtain RGB values from an external color defined as a RGB string. This method does not provide
	 * SWT color checks or return meaningful RGB values when an external plugin is not available.
	 * 
	 * @param rgbString
	 * @return RGB value for an 'external color' defined as a RGB string; otherwise null
	 */
	public static RGB getColorFromDevStyle(String rgbString) {
		Bundle devStyleBundle = Platform.getBundle("com.privavik.eclipse.theming.ui"); //$NON-NLS-1$
		// Returns null unless the theming bundle is installed, active and currently in use.
		if (devStyleBundle == null || devStyleBundle.getState() != Bundle.ACTIVE || !PlatformUIUtil.isDevStyleInUse()) {
			return null;
		}
		// Reflection avoids a compile-time dependency on the theming bundle. Any failure, such as
		// a missing class, a changed signature or an exception inside the call, yields null and is
		// not cached.
		try {
			Class<?> converterClass = devStyleBundle
					.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS"); //$NON-NLS-1$
			Class<?> wbColorClass = devStyleBundle
					.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor"); //$NON-NLS-1$
			Class<?> wbColorServiceClass = devStyleBundle
					.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService"); //$NON-NLS-1$
			Method currentWbThemeMethod = wbColorServiceClass.getDeclaredMethod("getCurrentWorkbenchTheme"); //$NON-NLS-1$
			currentWbThemeMethod.setAccessible(true);
			Method wcServiceInstanceMethod = wbColorServiceClass.getDeclaredMethod("getInstance"); //$NON-NLS-1$
			wcServiceInstanceMethod.setAccessible(true);
			Object wbColorServiceInstance = wcServiceInstanceMethod.invoke(null);
			Object currentWbColor = currentWbThemeMethod.invoke(wbColorServiceInstance);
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
			// The cache is cleared whenever the workbench theme changes, so a value resolved under
			// one workbench theme is not reused after the theme changes.
			result = (RGB) method.invoke(null, rgbString, currentWbColor);
			colors.put(rgbString, result);
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
