/*
 * Draws an ellipse decoration whose bounds come from a center and size passed through a transform
 * built by setLocation, setRotation and setScale, each of which clears the cached bounds;
 * setReferencePoint turns a point into a rotation.
 */
package com.privavik.eclipse.erdesigner.part;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RotatableDecoration;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;

/*
 * An ellipse decoration whose bounds are computed around a center point and
 * transformed by a rotation, scale and translation.
 */
public class RotatableEllipse extends Ellipse implements RotatableDecoration {

	private Dimension size;
	
	private Transform transform = new Transform();

	private Point location = new Point();

	private Point center;

	/**
	 * @see RotatableDecoration#setReferencePoint(Point)
	 */
	public void setReferencePoint(Point ref) {
		// Works in the shared Point.SINGLETON, leaving ref untouched; pt becomes location minus
		// ref, so with location (10, 0) and ref (0, 0) the angle is atan2(0, 10) = 0.
		Point pt = Point.SINGLETON;
		pt.setLocation(ref);
		pt.negate().translate(location);
		setRotation(Math.atan2(pt.y, pt.x));
	}

	/**
	 * Sets the rotation angle, in radians.
	 */
	public void setRotation(double angle) {
		bounds = null;
		transform.setRotation(angle);
	}
	
	public void outlineShape(Graphics graphics) {
		Rectangle r = Rectangle.SINGLETON;
		r.setBounds(getBounds());
		r.width = size.width;
		r.height = size.height;
		// Pulls the oval in by half the extra line width so the stroke stays inside; with
		// lineWidth 3 each side shrinks by 1.
		r.shrink((lineWidth - 1) / 2, (lineWidth - 1) / 2);
		graphics.drawOval(r);
	}
	
	public Rectangle getBounds() {
		// Needs setCenter and setSize to have been called. Only the two corners are transformed:
		// center (0, 0) and size 10x6 give corners (-5, -3) and (5, 3) before the transform.
		if (bounds == null) {
			Point topLeft = new Point(center.x - size.width / 2, center.y - size.height / 2);
			Rectangle r = new Rectangle(topLeft, size);
			Point p1 = r.getTopLeft();
			Point p2 = r.getBottomRight();
			p1 = transform.getTransformed(p1);
			p2 = transform.getTransformed(p2);
			bounds = new Rectangle(p1, p2);
		}
		return bounds;
	}
	
	/**
	 * @see org.eclipse.draw2d.IFigure#setSize(int, int)
	 */
	public void setSize(int w, int h) {
		size = new Dimension(w, h);
		super.setSize(w, h);
	}
	
	/**
	 * @see org.eclipse.draw2d.IFigure#setLocation(Point)
	 */
	public void setLocation(Point p) {
		bounds = null;
		location.setLocation(p);
		transform.setTranslation(p.x, p.y);
	}
	
	/**
	 * Sets the scale factors of the transform.
	 */
	public void setScale(double x, double y) {
		bounds = null;
		transform.setScale(x, y);
	}

	public void setCenter(int x, int y) {
		this.center = new Point(x, y);
	}
}
