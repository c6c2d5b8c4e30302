/*
 * Fixed set of built-in workbench themes, each constant carrying hue, saturation, luminance, dark
 * flag, display name and numeric id. Dark themes use ids 0 to 6 and light themes 11 to 15, leaving
 * 7 and 16 free for the custom entries WorkbenchColorService adds. The tab highlight and default
 * editor theme depend only on the dark flag, as in CustomWorkbenchColor.
 */
package com.privavik.eclipse.theming.core.workbenchcolor;

import com.privavik.taldalin.ColorThemeAPI;

import org.eclipse.swt.graphics.RGB;

public enum StandardWorkbenchColor implements IWorkbenchColor {
	DARK_GRAY(205, 10, .03, true, "Dark Gray", 0),
	/**
	 * The int 0 for luminance is widened to double by the constructor.
	 */
	TRUE_BLACK(0, 0, 0, true, "Deep Black", 1),
	DARK_BLUE(240, 50, .2, true, "Dark Blue", 2),
	DARK_GREEN(141, 30, .3, true, "Dark Green", 3),
	DARK_RED(0, 50, .2, true, "Dark Red", 4),
	DARK_PURPLE(264, 50, .2, true, "Dark Purple", 5),
	DARK_WINDOWS(0, 0, .15, true, "Dark Windows 11", 6),
	
	LIGHT_GRAY(205, 0, .2, false, "Light Gray", 11),
	LIGHT_BLUE(210, 70, .25, false, "Light Blue", 12),
	LIGHT_RED(0, 50, .2, false, "Light Red", 13),
	LIGHT_GREEN(133, 50, .2, false, "Light Green", 14),
	LIGHT_PURPLE(275, 50, .2, false, "Light Purple", 15);
	
	private int id;
	private int hue;
	private int sat;
	private double lum;
	private boolean isDark;
	/**
	 * Stored preference strings are matched against this name, so renaming a display name makes
	 * saved selections fall back to Dark Gray.
	 */
	String name;

	private StandardWorkbenchColor(int hue, int sat, double lum, boolean isDark, String name, int id) {
		this.hue = hue;
		this.sat = sat;
		this.lum = lum;
		this.isDark = isDark;
		this.name = name;
		this.id = id;
	}

	@Override
	public int getHue() {
		return hue;
	}

	@Override
	public int getSat() {
		return sat;
	}

	@Override
	public double getLum() {
		return lum;
	}

	@Override
	public boolean isDark() {
		return isDark;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public RGB getTabHighlightColor() {
		return this.isDark ? new RGB(255, 200, 0) : new RGB(68, 101, 134);
	}
	
	@Override
	public String getDefaultEditorTheme() {
		return isDark ? "Darkest Dark" : ColorThemeAPI.ECLIPSE_COLORS;
	}
	
}
