/*
 * Mutable float pair used both as a size and as a position. scale, shiftBy and round change this
 * object and return it for chaining, so callers copy first with the copy constructor; the static
 * helpers return a new offset that places an inside box within bounds.
 */
package com.privavik.eclipse.webicons;

public class XY {
    public float x;

    public float y;

    public XY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Parses "WxH", e.g. "24x32" gives 24 by 32; null or a string without 'x' gives 16 by 16, and
     * non-numeric parts make parseFloat throw.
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
                y = Float.parseFloat(String
                        .valueOf(xy.substring(loc + 1)));
            }
        }
    }

    /**
     * Truncates each coordinate toward zero, so 15.9 by 8.2 prints as 15x8.
     */
    public String toString() {
        return new StringBuilder().append((int) x).append("x").append((int) y)
                .toString();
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

    public XY round() {
        // Casting truncates rather than rounds: 7.8 becomes 7 and -1.5 becomes -1.
        x = (int) x;
        y = (int) y;
        return this;
    }

    public float min() {
        return Math.min(x, y);
    }

    /**
     * Each helper returns the top-left corner for inside within bounds, e.g. 8x8 inside 16x16
     * gives (4, 4) here and (8, 8) for bottomRight; an inside larger than bounds gives negative
     * values.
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

    public static XY position(XY inside, XY bounds, IconShift shift) {
        // Switching on a null shift throws NullPointerException; a constant not listed falls
        // through to center.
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
            return center(inside, bounds);
        }
        return center(inside, bounds);
    }
}
