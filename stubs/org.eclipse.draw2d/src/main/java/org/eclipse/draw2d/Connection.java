// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a line between two anchors.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.PointList;

public interface Connection extends IFigure {

	PointList getPoints();

	void setPoints(PointList points);

	ConnectionAnchor getSourceAnchor();

	ConnectionAnchor getTargetAnchor();

	void setSourceAnchor(ConnectionAnchor anchor);

	void setTargetAnchor(ConnectionAnchor anchor);

	ConnectionRouter getConnectionRouter();

	void setConnectionRouter(ConnectionRouter router);

	Object getRoutingConstraint();

	void setRoutingConstraint(Object constraint);
}
