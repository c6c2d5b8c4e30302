// Stand-in for the outside editor color theme plug-in's color value (com.github.taldalin, served by no
// registry): only the members the parts call.
package com.github.taldalin;

public class Color {

	private final int r;
	private final int g;
	private final int b;

	public Color(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public int getR() {
		return r;
	}

	public int getG() {
		return g;
	}

	public int getB() {
		return b;
	}
}
