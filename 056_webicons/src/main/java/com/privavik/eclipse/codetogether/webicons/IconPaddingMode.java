package com.privavik.eclipse.codetogether.webicons;

/**
 * Sides that IconPadding applies to; allsides is the default and is not stored.
 */
public enum IconPaddingMode {
	allsides(true, true),
	topbottom(false, true);

	private final boolean horizontal;

	private final boolean vertical;

	IconPaddingMode(boolean horizontal, boolean vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	public boolean left() {
		return horizontal;
	}

	public boolean right() {
		return horizontal;
	}

	public boolean top() {
		return vertical;
	}

	public boolean bottom() {
		return vertical;
	}
}
