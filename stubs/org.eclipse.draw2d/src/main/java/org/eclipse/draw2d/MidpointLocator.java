// Stand-in for GEF's org.eclipse.draw2d (served by no registry): centres a figure on the middle of a connection.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class MidpointLocator extends ConnectionLocator implements Locator {

	public MidpointLocator(Connection connection) {
		super(connection);
	}

	/** The middle of the middle segment. */
	protected Point getLocation(PointList points) {
		if (points.size() < 2)
			return points.size() == 0 ? new Point() : points.getPoint(0);
		int i = (points.size() - 1) / 2;
		Point a = points.getPoint(i), b = points.getPoint(i + 1);
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	public void relocate(IFigure target) {
		Dimension d = target.getPreferredSize();
		Point p = getReferencePoint();
		target.setBounds(new Rectangle(p.x - d.width / 2, p.y - d.height / 2, d.width, d.height));
	}
}
