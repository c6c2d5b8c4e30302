/*
 * Mutable IWorkbenchColor for user-defined themes. Hue, saturation, luminance and darkness can be
 * changed through setters after construction, while the tab highlight color, default editor theme
 * and id follow from isDark alone.
 */
package com.privavik.eclipse.theming.core.workbenchcolor;

import com.privavik.taldalin.ColorThemeAPI;

import org.eclipse.swt.graphics.RGB;

public class CustomWorkbenchColor implements IWorkbenchColor {
	private int hue;
	private int sat;
	private double lum;
	private boolean isDark;
	/**
	 * No setter exists, so the name is fixed at construction; WorkbenchColorService treats any
	 * name ending in Custom as this class and casts to it.
	 */
	String name;

	public CustomWorkbenchColor(int hue, int sat, double lum, boolean isDark, String name) {
		this.hue = hue;
		this.sat = sat;
		this.lum = lum;
		this.isDark = isDark;
		this.name = name;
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
	public RGB getTabHighlightColor() {
		return this.isDark ? new RGB(255, 200, 0) : new RGB(68, 101, 134);
	}

	@Override
	public String getDefaultEditorTheme() {
		return isDark ? "Darkest Dark" : ColorThemeAPI.ECLIPSE_COLORS;
	}

	public void setHue(int hue) {
		this.hue = hue;
	}

	public void setSat(int sat) {
		this.sat = sat;
	}

	public void setLum(double lum) {
		this.lum = lum;
	}

	public void setDark(boolean isDark) {
		this.isDark = isDark;
	}

	@Override
	public int getId() {
		// These ids match the keys WorkbenchColorService stores the custom entries under, so
		// setDark also changes the id reported.
		return this.isDark ? 7 : 16; // DARK_CUSTOM - index 7,  //LIGHT_CUSTOM - index 16
	}

	
}
