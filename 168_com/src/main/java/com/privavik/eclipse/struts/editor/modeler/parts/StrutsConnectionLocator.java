/*
 * Places a connection decoration at the connection's second point.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class StrutsConnectionLocator extends ConnectionLocator {

	public StrutsConnectionLocator(Connection connection) {
		super(connection);
	}

	protected Point getLocation( PointList points ) {
		// Index 1 is the first point after the source end; on a two-point connection that is the
		// target end.
		return points.getPoint(1);
	}
	
}
