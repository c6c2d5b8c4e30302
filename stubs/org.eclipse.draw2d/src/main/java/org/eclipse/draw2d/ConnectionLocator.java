// Stand-in for GEF's org.eclipse.draw2d (served by no registry): places a figure on a connection, at a point its subclasses choose from the connection's points.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class ConnectionLocator {

	private final Connection connection;

	public ConnectionLocator(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	/** The point the located figure is centred on. */
	protected Point getReferencePoint() {
		return getLocation(connection.getPoints());
	}

	/** The middle point of the connection. */
	protected Point getLocation(PointList points) {
		return points.getPoint(points.size() / 2);
	}
}
