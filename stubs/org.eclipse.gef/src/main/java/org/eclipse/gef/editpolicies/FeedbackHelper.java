// Stand-in for GEF's org.eclipse.gef (served by no registry): moves the loose end of a feedback connection to an anchor, or to a point while no
// anchor takes it.
package org.eclipse.gef.editpolicies;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;

public class FeedbackHelper {

	private Connection connection;
	private final Point dummyLocation = new Point();
	private final ConnectionAnchor dummyAnchor = new ConnectionAnchor() {
		public IFigure getOwner() {
			return null;
		}

		public Point getLocation(Point reference) {
			return dummyLocation.getCopy();
		}

		public Point getReferencePoint() {
			return dummyLocation.getCopy();
		}
	};

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void update(ConnectionAnchor anchor, Point p) {
		if (anchor != null) {
			connection.setTargetAnchor(anchor);
		} else {
			if (p != null)
				dummyLocation.setLocation(p);
			connection.setTargetAnchor(dummyAnchor);
		}
		// the feedback layer routes nothing itself: the line is drawn to the new end now
		if (connection instanceof org.eclipse.draw2d.PolylineConnection)
			((org.eclipse.draw2d.PolylineConnection) connection).layoutConnection();
	}
}
