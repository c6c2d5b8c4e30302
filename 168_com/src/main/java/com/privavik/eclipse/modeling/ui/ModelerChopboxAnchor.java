package com.privavik.eclipse.modeling.ui;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The anchor of a modeler node's connections: where the reference point lies within the box's
 * horizontal (vertical) span, the anchor sits on the top or bottom (left or right) edge straight
 * across from it, so that a connection between two nodes in line is straight; elsewhere it is the
 * chopbox point.
 */
public class ModelerChopboxAnchor extends ChopboxAnchor {

	public ModelerChopboxAnchor(IFigure owner) {
		super(owner);
	}

	public Point getLocation(Point reference) {
		Rectangle r = getBox().getCopy();
		getOwner().translateToAbsolute(r);
		if (r.x <= reference.x && reference.x < r.right())
			return new Point(reference.x, reference.y > r.y ? r.bottom() : r.y);
		if (r.y <= reference.y && reference.y < r.bottom())
			return new Point(reference.x > r.x ? r.right() : r.x, reference.y);
		return super.getLocation(reference);
	}
}
