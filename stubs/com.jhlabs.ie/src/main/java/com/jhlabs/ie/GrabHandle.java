/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.GrabHandle): the eight handles around a rectangle.
 * A handle is a mask: 1 left, 2 right, 4 top, 8 bottom (5 top left, 6 top right, 9 bottom left, 10 bottom right);
 * 15 is inside the rectangle and 0 outside it. */
package com.jhlabs.ie;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GrabHandle {
	private static final int[] HANDLES = { 5, 4, 6, 1, 2, 9, 8, 10 };

	public static Point2D getHandle(int handle, Rectangle2D r) {
		double x = (handle & 1) != 0 ? r.getMinX() : (handle & 2) != 0 ? r.getMaxX() : r.getCenterX();
		double y = (handle & 4) != 0 ? r.getMinY() : (handle & 8) != 0 ? r.getMaxY() : r.getCenterY();
		return new Point2D.Double(x, y);
	}

	public static int oppositeHandle(int handle) {
		int h = 0;
		if ((handle & 1) != 0) h |= 2;
		if ((handle & 2) != 0) h |= 1;
		if ((handle & 4) != 0) h |= 8;
		if ((handle & 8) != 0) h |= 4;
		return h;
	}

	/** Moves the handle's edges of the rectangle by dx, dy. */
	public static void moveHandle(int handle, double dx, double dy, Rectangle2D r) {
		double x1 = r.getMinX(), y1 = r.getMinY(), x2 = r.getMaxX(), y2 = r.getMaxY();
		if ((handle & 1) != 0) x1 += dx;
		if ((handle & 2) != 0) x2 += dx;
		if ((handle & 4) != 0) y1 += dy;
		if ((handle & 8) != 0) y2 += dy;
		r.setFrameFromDiagonal(x1, y1, x2, y2);
	}

	/** The handle under the view point (x, y), for the rectangle drawn through transform and then viewTransform. */
	public static int findHandle(int x, int y, Rectangle r, AffineTransform transform, AffineTransform viewTransform, int size) {
		AffineTransform t = new AffineTransform(viewTransform);
		t.concatenate(transform);
		for (int handle : HANDLES) {
			Point2D p = t.transform(getHandle(handle, r), null);
			if (Math.abs(p.getX() - x) <= size / 2.0 && Math.abs(p.getY() - y) <= size / 2.0)
				return handle;
		}
		try {
			Point2D p = t.inverseTransform(new Point2D.Double(x, y), null);
			return r.contains(p) ? 15 : 0;
		} catch (NoninvertibleTransformException e) {
			return 0;
		}
	}

	public static void drawHandles(Graphics2D g, Rectangle r, AffineTransform transform, AffineTransform viewTransform, int size) {
		AffineTransform t = new AffineTransform(viewTransform);
		t.concatenate(transform);
		g.draw(t.createTransformedShape(r));
		for (int handle : HANDLES) {
			Point2D p = t.transform(getHandle(handle, r), null);
			g.drawRect((int) p.getX() - size / 2, (int) p.getY() - size / 2, size, size);
		}
	}
}
