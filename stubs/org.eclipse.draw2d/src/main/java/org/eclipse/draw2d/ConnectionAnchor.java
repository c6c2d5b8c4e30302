// Stand-in for GEF's org.eclipse.draw2d (served by no registry): where a connection meets a figure.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;

public interface ConnectionAnchor {

	IFigure getOwner();

	/** The point of the anchor, seen from reference. */
	Point getLocation(Point reference);
}
