package com.privavik.taldalin;

/**
 * A color of an editor color theme, read from "#rrggbb" or "r,g,b".
 */
public class Color {

	private final int r, g, b;

	public Color(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public Color(String value) {
		String v = value.trim();
		if (v.startsWith("#")) {
			int rgb = Integer.parseInt(v.substring(1, 7), 16);
			r = (rgb >> 16) & 0xff;
			g = (rgb >> 8) & 0xff;
			b = rgb & 0xff;
		} else {
			String[] parts = v.split(",");
			r = Integer.parseInt(parts[0].trim());
			g = Integer.parseInt(parts[1].trim());
			b = Integer.parseInt(parts[2].trim());
		}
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

	/** The web form of the color, "#rrggbb". */
	public String asHex() {
		return String.format("#%02x%02x%02x", r, g, b);
	}

	/** The preference form of the color, "r,g,b". */
	public String asRGB() {
		return r + "," + g + "," + b;
	}
}
