package com.privavik.eclipse.codetogether.webicons;

/**
 * Side of its box that a glyph is pinned to; center is the default and is not stored.
 */
public enum IconShift {
	center, left, right, top, bottom
}
