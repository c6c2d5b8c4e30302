/*
 * Delegates each color lookup to one of two wrapped palettes, light or dark, chosen anew on every
 * call by active(). A forced choice from force wins; otherwise the isDark system property being
 * "true" or a dark Eclipse theme selects dark, and anything else light. The static initializer
 * fetches the theme engine from the workbench once, so a workbench must be running when the class
 * first loads.
 */
package com.privavik.eclipse.code.webicons;

import java.awt.Color;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.ui.PlatformUI;

public class DynamicIconColorSet extends IconColorSet {

	/**
	 * Shared by all instances; isEclipseDarkTheme uses it only when the theme preference is unset.
	 */
	private static IThemeEngine engine;

	static {
		MApplication application = PlatformUI.getWorkbench()
				.getService(MApplication.class);
		IEclipseContext context = application.getContext();

		engine = context.get(IThemeEngine.class);
	}

	private IconColorSet dark;
	private IconColorSet light;
	/**
	 * Null means no override; force sets or clears it.
	 */
	private ColorSetChoice forcedColorSet;

	public DynamicIconColorSet(IconColorSet light, IconColorSet dark) {
		this.light = light;
		this.dark = dark;
		this.forcedColorSet = null;
	}

	protected IconColorSet active() {
		if (ColorSetChoice.Dark == forcedColorSet) {
			return dark;
		}

		if (ColorSetChoice.Light == forcedColorSet) {
			return light;
		}

		if ("true".equals(System
				.getProperty("com.privavik.eclipse.theming.ui.isDark"))) {
			return dark;
		}

		if (isEclipseDarkTheme()) {
			return dark;
		}

		return light;
	}

	public static boolean isEclipseDarkTheme() {
		String activeTheme = InstanceScope.INSTANCE
				.getNode("org.eclipse.e4.ui.css.swt.theme") //$NON-NLS-1$
				.get("themeid", null); //$NON-NLS-1$

		// fall back to the CSS theme engine if the theme preference is not set
		if (activeTheme == null && engine != null
				&& engine.getActiveTheme() != null)
			activeTheme = engine.getActiveTheme().getId();

		// Prefix match, so any theme id starting with the e4 dark id counts as dark.
		if (activeTheme != null
				&& activeTheme.startsWith("org.eclipse.e4.ui.css.theme.e4_dark")) { //$NON-NLS-1$
			return true;
		}

		return false;
	}

	public IconColorSet dark() {
		return dark;
	}

	public IconColorSet light() {
		return light;
	}

	@Override
	public Color asFill(IconColor color, IconType iconType, Color primaryColor) {
		return active().asFill(color, iconType, primaryColor);
	}

	@Override
	public Color asPrimary(IconColor color, IconType iconType) {
		return active().asPrimary(color, iconType);
	}

	@Override
	boolean isDark() {
		return active().isDark();
	}

	public void force(ColorSetChoice colorSet) {
		forcedColorSet = colorSet;
	}

}
