package com.privavik.eclipse.codetogether.webicons;

/**
 * Share of the definition's size that a glyph takes. The steps are eighths, so a 16 px icon gives
 * whole pixels: 16, 14, 12, 8 and 6.
 */
public enum IconScale {
	full(1f),
	xlarge(0.875f),
	large(0.75f),
	medium(0.5f),
	small(0.375f);

	private final float scale;

	IconScale(float scale) {
		this.scale = scale;
	}

	public float scale() {
		return scale;
	}
}
