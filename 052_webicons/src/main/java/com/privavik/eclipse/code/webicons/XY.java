/*
 * Mutable float pair for sizes and offsets in icon drawing. scale, shiftBy and round change this
 * object and return it for chaining, so callers copy it first when the original must stay. The
 * static helpers return the top-left offset that places a box of size inside within bounds.
 */
package com.privavik.eclipse.code.webicons;

public class XY {

	public float x;
	public float y;

	public XY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Parses "WIDTHxHEIGHT": "24x16" gives 24 and 16. Null, or text without 'x', gives 16x16, and
	 * a non-numeric part throws NumberFormatException.
	 */
	public XY(String xy) {
		if (xy == null) {
			x = 16;
			y = 16;
		} else {
			int loc = xy.indexOf('x');
			if (loc == -1) {
				x = 16;
				y = 16;
			} else {
				x = Float.parseFloat(String.valueOf(xy.substring(0, loc)));
				y = Float.parseFloat(String.valueOf(xy.substring(loc + 1)));
			}
		}
	}

	@Override
	public String toString() {
		// Both values are truncated: 15.7 by 8.2 prints as "15x8".
		return ((int) x) + "x" + ((int) y);
	}
	
	public XY(XY d) {
		this.x = d.x;
		this.y = d.y;
	}

	public XY scale(float scale) {
		x *= scale;
		y *= scale;
		return this;
	}

	public XY shiftBy(XY offset) {
		x += offset.x;
		y += offset.y;
		return this;
	}

	/**
	 * The casts drop the fraction toward zero, so -1.5 becomes -1.
	 */
	public XY round() {
		x = (int) x;
		y = (int) y;
		return this;
	}

	public float min() {
		return Math.min(x, y);
	}

	/**
	 * Example: inside 8x8 within 16x16 gives (4,4). If inside is larger than bounds, the offsets
	 * are negative.
	 */
	public static XY center(XY inside, XY bounds) {
		return new XY((bounds.x - inside.x) / 2, (bounds.y - inside.y) / 2);
	}

	public static XY top(XY inside, XY bounds) {
		return new XY((bounds.x - inside.x) / 2, 0);
	}

	public static XY topLeft(XY inside, XY bounds) {
		return new XY(0, 0);
	}

	public static XY left(XY inside, XY bounds) {
		return new XY(0, (bounds.y - inside.y) / 2);
	}

	public static XY bottom(XY inside, XY bounds) {
		return new XY((bounds.x - inside.x) / 2, bounds.y - inside.y);
	}

	public static XY bottomLeft(XY inside, XY bounds) {
		return new XY(0, bounds.y - inside.y);
	}

	public static XY right(XY inside, XY bounds) {
		return new XY(bounds.x - inside.x, (bounds.y - inside.y) / 2);
	}

	public static XY topRight(XY inside, XY bounds) {
		return new XY(bounds.x - inside.x, 0);
	}

	public static XY bottomRight(XY inside, XY bounds) {
		return new XY(bounds.x - inside.x, bounds.y - inside.y);
	}

	/**
	 * A shift with no case of its own falls to center.
	 */
	public static XY position(XY inside, XY bounds, IconShift shift) {
		switch (shift) {
		case left:
			return left(inside, bounds);
		case right:
			return right(inside, bounds);
		case top:
			return top(inside, bounds);
		case bottom:
			return bottom(inside, bounds);
		case center:
		default:
			return center(inside, bounds);
		}
	}
}
