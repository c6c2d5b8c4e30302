// Stand-in for GEF's org.eclipse.draw2d (served by no registry): places a figure on a connection, at a point its subclasses choose from the connection's points.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class ConnectionLocator implements Locator {

	public static final int SOURCE = 2;
	public static final int TARGET = 3;
	public static final int MIDDLE = 4;

	private final Connection connection;

	private int alignment = MIDDLE;

	public ConnectionLocator(Connection connection) {
		this.connection = connection;
	}

	/** A locator at the connection's source end, target end or middle. */
	public ConnectionLocator(Connection connection, int alignment) {
		this.connection = connection;
		this.alignment = alignment;
	}

	public Connection getConnection() {
		return connection;
	}

	/** The point the located figure is centred on. */
	protected Point getReferencePoint() {
		return getLocation(connection.getPoints());
	}

	/** The middle point of the connection (its first or last point for a source or target locator). */
	protected Point getLocation(PointList points) {
		if (alignment == SOURCE)
			return points.getPoint(0);
		if (alignment == TARGET)
			return points.getPoint(points.size() - 1);
		return points.getPoint(points.size() / 2);
	}

	/** Centres the figure, at its preferred size, on the reference point. */
	public void relocate(IFigure target) {
		Dimension d = target.getPreferredSize();
		Point p = getReferencePoint();
		target.setBounds(new Rectangle(p.x - d.width / 2, p.y - d.height / 2, d.width, d.height));
	}
}
