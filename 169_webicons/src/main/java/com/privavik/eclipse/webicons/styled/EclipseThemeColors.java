/*
 * Supplies theme-aware colors for styled content and, when a separate theming bundle is active,
 * converts color strings through that bundle's current workbench theme. The three getters return a
 * fixed system color outside the dark Eclipse theme, and otherwise a color from the shared JFace
 * color registry that is created from a hard-coded RGB on first use. The converter reaches the
 * theming bundle only by reflection, so this class compiles and runs without it. Converted values
 * are kept in a static cache that is reset whenever the current workbench theme object changes.
 */
package com.privavik.eclipse.webicons.styled;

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

public class EclipseThemeColors {
	/**
	 * Keys in the JFace color registry; the registry owns the colors it creates for them, so
	 * callers must not dispose the returned colors.
	 */
	private static String HYPERLINK_COLOR = "codemix.hyperlink.color";
	private static String EMPHASIS_COLOR = "codemix.emphasis.color";
	private static String TEXT_COLOR = "codemix.text.color";

	/**
	 * Static and shared by all callers; keyed by the input color string exactly as it was passed.
	 */
	private static Map<String, RGB> colors = new HashMap<String, RGB>();
	// Workbench theme under which the entries in colors were converted.
	private static Object lastWbTheme;

	public static Color getHyperLinkColor() {
		// Outside the dark theme the display-owned system color is returned, and nothing is put
		// into the registry.
		if (!PlatformUIUtil.isEclipseDarkTheme())
			return Display.getDefault().getSystemColor(SWT.COLOR_LINK_FOREGROUND);

		// A registry color can be disposed, so it is reused only while it is alive; otherwise the
		// RGB is put into the registry and the registry's color for the key is returned.
		Color color = JFaceResources.getColorRegistry().get(HYPERLINK_COLOR);
		if (color != null && !color.isDisposed()) {
			return color;
		}
		JFaceResources.getColorRegistry().put(HYPERLINK_COLOR, new RGB(111, 197, 238));
		return JFaceResources.getColorRegistry().get(HYPERLINK_COLOR);
	}

	public static Color getEmphasisColor() {
		if (!PlatformUIUtil.isEclipseDarkTheme())
			return Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE);

		Color color = JFaceResources.getColorRegistry().get(EMPHASIS_COLOR);
		if (color != null && !color.isDisposed()) {
			return color;
		}
		JFaceResources.getColorRegistry().put(EMPHASIS_COLOR, new RGB(190, 190, 240));
		return JFaceResources.getColorRegistry().get(EMPHASIS_COLOR);
	}

	public static Color getTextColor() {
		if (!PlatformUIUtil.isEclipseDarkTheme())
			return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);

		Color color = JFaceResources.getColorRegistry().get(TEXT_COLOR);
		if (color != null && !color.isDisposed()) {
			return color;
		}
		JFaceResources.getColorRegistry().put(TEXT_COLOR, new RGB(205, 205, 205));
		return JFaceResources.getColorRegistry().get(TEXT_COLOR);
	}

	// Converts a color string to RGB through DevStyle's current theme via reflection, if DevStyle is in use
	public static RGB getColorFromDevStyle(String color) {
		Bundle bundle = Platform.getBundle("com.privavik.eclipse.theming.ui");
		// All three conditions must hold; when the bundle is missing, not ACTIVE, or its theme is
		// not selected, the method returns null without touching the cache.
		if (bundle != null && bundle.getState() == Bundle.ACTIVE && PlatformUIUtil.isDevStyleInUse()) {
			try {
				Class<?> converterClass = bundle
						.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS");
				Class<?> wbColorClass = bundle
						.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor");

				Class<?> wbColorServiceClass = bundle
						.loadClass("com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService");
				// The methods are looked up as declared members and made accessible, so they need
				// not be public; getInstance is invoked as a static method with a null target.
				Method currentWbThemeMethod = wbColorServiceClass.getDeclaredMethod("getCurrentWorkbenchTheme",
						new Class<?>[0]);
				currentWbThemeMethod.setAccessible(true);
				Method instanceMethod = wbColorServiceClass.getDeclaredMethod("getInstance", new Class<?>[0]);
				instanceMethod.setAccessible(true);
				Object instance = instanceMethod.invoke(null, new Object[0]);
				Object currentWbTheme = currentWbThemeMethod.invoke(instance, new Object[0]);
				// Only non-null results are answered from the cache, which is emptied when the
				// workbench theme changes. A failed or null conversion is attempted again.
				if (!Objects.equals(currentWbTheme, lastWbTheme)) {
					colors.clear();
					lastWbTheme = currentWbTheme;
				}
				RGB rgb = colors.get(color);
				if (rgb != null)
					return rgb;

				// Any reflective failure, including a missing method or a ClassCastException on
				// the result, lands in the catch below and yields null, leaving the cache
				// unchanged.
				Method method = converterClass.getDeclaredMethod("getConvertedRGB", new Class<?>[] { String.class , wbColorClass });
				method.setAccessible(true);
				rgb = (RGB) method.invoke(null, new Object[] { color, currentWbTheme });
				colors.put(color, rgb);
				return rgb;

			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
