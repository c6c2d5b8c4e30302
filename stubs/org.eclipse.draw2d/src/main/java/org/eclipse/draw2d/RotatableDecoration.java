// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a decoration at a connection's end that turns towards a reference point.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;

public interface RotatableDecoration extends IFigure {

	void setReferencePoint(Point p);
}
