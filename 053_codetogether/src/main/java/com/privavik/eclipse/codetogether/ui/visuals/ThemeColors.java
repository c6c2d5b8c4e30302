/*
 * A lazily created singleton holding three gray shades. They are picked once from the display's
 * system colors: one set for the Eclipse dark theme when DevStyle is not in use, another set
 * otherwise. The choice is fixed at first access, so a later theme switch is not reflected.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Allows to access theme colors 
 */
public class ThemeColors {
	private static ThemeColors instance;

	private Color darkGray;
	private Color gray;
	private Color lightGray;
	
	public static final ThemeColors instance() {
		// The first call must run on the UI thread, because Display.getCurrent() returns null on
		// other threads.
		if (instance == null) {
			instance = new ThemeColors();
		}
		return instance;
	}
	
	private ThemeColors() {
		if (!PlatformUIUtil.isDevStyleInUse() && PlatformUIUtil.isEclipseDarkTheme()) {
			// These are system colors owned by the display, so this class never disposes them.
			darkGray = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			gray = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
			lightGray = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		} else {
			darkGray = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
			gray = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
			lightGray = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		}
	}
	
	public Color darkGray() {
		return darkGray;
	}
	
	public Color gray() {
		return gray;
	}
	
	public Color lightGray() {
		return lightGray;
	}
	
}
