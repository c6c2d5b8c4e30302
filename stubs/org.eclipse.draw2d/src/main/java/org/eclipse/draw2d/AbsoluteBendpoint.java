// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a bendpoint at a fixed point of the drawing.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;

public class AbsoluteBendpoint extends Point implements Bendpoint {

	public AbsoluteBendpoint(Point p) {
		super(p.x, p.y);
	}

	public AbsoluteBendpoint(int x, int y) {
		super(x, y);
	}

	public Point getLocation() {
		return this;
	}
}
