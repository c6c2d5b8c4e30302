// Stand-in for GEF's org.eclipse.draw2d (served by no registry): an anchor on the edge of the owner's box, where the line from the box centre to the reference point leaves it.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class ChopboxAnchor extends AbstractConnectionAnchor {

	public ChopboxAnchor() {
	}

	public ChopboxAnchor(IFigure owner) {
		super(owner);
	}

	protected Rectangle getBox() {
		return getOwner().getBounds();
	}

	public Point getReferencePoint() {
		return getBox().getCenter();
	}

	public Point getLocation(Point reference) {
		Rectangle r = getBox().getCopy();
		double cx = r.x + r.width / 2.0, cy = r.y + r.height / 2.0;
		double dx = reference.x - cx, dy = reference.y - cy;
		if (dx == 0 && dy == 0)
			return new Point((int) cx, (int) cy);
		double scale = 0.5 / Math.max(Math.abs(dx) / Math.max(r.width, 1), Math.abs(dy) / Math.max(r.height, 1));
		return new Point((int) Math.round(cx + dx * scale), (int) Math.round(cy + dy * scale));
	}
}
