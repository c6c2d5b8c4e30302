package com.privavik.eclipse.codetogether.webicons;

/**
 * Empty margin around the drawing, as a share of the icon's size: tiny is 1 px and small 2 px
 * on a 16 px icon. none is the default and is not stored.
 */
public enum IconPadding {
	none(0f),
	tiny(0.0625f),
	small(0.125f);

	private final float padding;

	IconPadding(float padding) {
		this.padding = padding;
	}

	public float padding() {
		return padding;
	}
}
