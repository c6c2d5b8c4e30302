// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the visible part of a drawing shown in a FigureCanvas:
// its client area is the part shown (at the view location, in the drawing's coordinates).
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class Viewport extends Figure {

	private final FigureCanvas canvas;

	public Viewport(FigureCanvas canvas) {
		this.canvas = canvas;
	}

	public Point getViewLocation() {
		org.eclipse.swt.graphics.Point origin = canvas.getOrigin();
		return new Point(origin.x, origin.y);
	}

	public void setViewLocation(int x, int y) {
		canvas.setOrigin(Math.max(0, x), Math.max(0, y));
	}

	public Rectangle getClientArea() {
		org.eclipse.swt.graphics.Rectangle area = canvas.getClientArea();
		Point location = getViewLocation();
		return new Rectangle(location.x, location.y, area.width, area.height);
	}
}
