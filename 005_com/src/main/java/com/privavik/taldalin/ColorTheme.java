package com.privavik.taldalin;

/**
 * An editor color theme: its name, whether it is dark, and its editor background ("r,g,b").
 */
public class ColorTheme {

	private final String name;
	private final boolean dark;
	private final String background;

	public ColorTheme(String name, boolean dark, String background) {
		this.name = name;
		this.dark = dark;
		this.background = background;
	}

	public String getName() {
		return name;
	}

	public boolean isDark() {
		return dark;
	}

	public String getBackground() {
		return background;
	}
}
