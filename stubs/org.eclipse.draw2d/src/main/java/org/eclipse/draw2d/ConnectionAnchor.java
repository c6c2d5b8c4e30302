// Stand-in for GEF's org.eclipse.draw2d (served by no registry): where a connection meets a figure.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;

public interface ConnectionAnchor {

	IFigure getOwner();

	/** The point of the anchor, seen from reference. */
	Point getLocation(Point reference);

	/** The point other anchors aim at: the centre of the owner. */
	default Point getReferencePoint() {
		IFigure owner = getOwner();
		return owner == null ? new Point() : owner.getBounds().getCenter();
	}
}
