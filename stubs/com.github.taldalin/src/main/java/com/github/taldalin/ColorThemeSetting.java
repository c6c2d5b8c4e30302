// Stand-in for the outside editor color theme plug-in's theme entry (com.github.taldalin, served by no
// registry): only the members the parts call.
package com.github.taldalin;

public class ColorThemeSetting {

	private final Color color;

	public ColorThemeSetting(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
