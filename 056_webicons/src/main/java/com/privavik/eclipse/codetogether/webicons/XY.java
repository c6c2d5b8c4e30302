/*
 * Mutable float pair used both as a size and as a position when laying out icons. The scale,
 * shiftBy and round methods change the object itself and return it for chaining. The alignment
 * helpers build a new XY holding the top-left offset that places an inner box within its bounds.
 */
package com.privavik.eclipse.codetogether.webicons;

public class XY {
	public float x, y;

	public XY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Parses "WxH", so "24x32" gives 24 and 32. Null, or text without an x, gives 16x16, and a
	 * non-numeric part throws NumberFormatException.
	 */
	public XY( String xy ) {
		if( xy == null ) {
			x = 16;
			y = 16;
		} else {
			int loc = xy.indexOf( 'x' );
			if( loc == -1 ) {
				x = 16;
				y = 16;
			} else {
				x = Float.parseFloat( xy.substring( 0, loc ) );
				y = Float.parseFloat( xy.substring( loc + 1 ) );
			}
		}
	}
	
	@Override
	public String toString() {
		return (int)x + "x" + (int)y;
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
	 * Truncates toward zero, so 3.7 becomes 3 and -1.5 becomes -1.
	 */
	public XY round() {
		x = (int) x;
		y = (int) y;
		return this;
	}

	public float min() {
		return Math.min( x, y );
	}

	public static XY center(XY inside, XY bounds) {
		return new XY( (bounds.x - inside.x) / 2.0f, (bounds.y - inside.y) / 2.0f );
	}

	public static XY top(XY inside, XY bounds) {
		return new XY( (bounds.x - inside.x) / 2.0f, 0 );
	}

	public static XY topLeft(XY inside, XY bounds) {
		return new XY( 0, 0 );
	}

	public static XY left(XY inside, XY bounds) {
		return new XY( 0, (bounds.y - inside.y) / 2.0f );
	}

	public static XY bottom(XY inside, XY bounds) {
		return new XY( (bounds.x - inside.x) / 2.0f, bounds.y - inside.y );
	}

	public static XY bottomLeft(XY inside, XY bounds) {
		return new XY( 0, bounds.y - inside.y );
	}

	public static XY right(XY inside, XY bounds) {
		return new XY( bounds.x - inside.x, (bounds.y - inside.y) / 2.0f );
	}

	public static XY topRight(XY inside, XY bounds) {
		return new XY( bounds.x - inside.x, 0 );
	}

	public static XY bottomRight(XY inside, XY bounds) {
		return new XY( bounds.x - inside.x, bounds.y - inside.y );
	}

	/**
	 * Center, and any shift without its own case, fall through to centering: an 8x8 box in 16x16
	 * bounds gets the offset (4,4).
	 */
	public static XY position( XY inside, XY bounds, IconShift shift ) {
		switch( shift ) {
			case left :
				return XY.left( inside, bounds );
			case right :
				return XY.right( inside, bounds );
			case top :
				return XY.top( inside, bounds );
			case bottom :
				return XY.bottom( inside, bounds );
			case center :
			default : {
				return XY.center( inside, bounds );
			}
		}
	}
}
