package com.privavik.eclipse.codetogether.webicons;

/**
 * The drawing role of a glyph. OVERLAY_TOP gets a cleared outline.
 */
public enum IconType {
	OVERLAY_BOTTOM,
	OVERLAY_TOP,
	STANDALONE
}
