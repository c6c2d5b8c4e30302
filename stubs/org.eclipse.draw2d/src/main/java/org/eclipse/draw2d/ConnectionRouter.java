// Stand-in for GEF's org.eclipse.draw2d (served by no registry): sets the points of a connection.
package org.eclipse.draw2d;

public interface ConnectionRouter {

	void route(Connection connection);

	Object getConstraint(Connection connection);

	void setConstraint(Connection connection, Object constraint);

	void remove(Connection connection);

	/** The router that draws straight lines from anchor to anchor. */
	ConnectionRouter NULL = new AbstractRouter() {
		public void route(Connection conn) {
			org.eclipse.draw2d.geometry.PointList points = new org.eclipse.draw2d.geometry.PointList();
			points.addPoint(getStartPoint(conn));
			points.addPoint(getEndPoint(conn));
			conn.setPoints(points);
		}
	};
}
