// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a filled rectangle.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;

public class RectangleFigure extends Figure {

	public Point getLocation() {
		return getBounds().getLocation();
	}
}
