// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a router that keeps the constraint of each connection.
package org.eclipse.draw2d;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;

public abstract class AbstractRouter implements ConnectionRouter {

	private final Map<Connection, Object> constraints = new HashMap<Connection, Object>();

	public Object getConstraint(Connection connection) {
		return constraints.get(connection);
	}

	public void setConstraint(Connection connection, Object constraint) {
		constraints.put(connection, constraint);
	}

	public void remove(Connection connection) {
		constraints.remove(connection);
	}

	/** Where the source anchor meets the line towards the target's reference point. */
	protected Point getStartPoint(Connection conn) {
		Point ref = conn.getTargetAnchor().getReferencePoint();
		return conn.getSourceAnchor().getLocation(ref).getCopy();
	}

	protected Point getEndPoint(Connection conn) {
		Point ref = conn.getSourceAnchor().getReferencePoint();
		return conn.getTargetAnchor().getLocation(ref).getCopy();
	}
}
