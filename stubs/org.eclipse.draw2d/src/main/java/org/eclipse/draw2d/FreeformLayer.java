// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a layer that grows to hold its children, wherever they are.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;

public class FreeformLayer extends Layer {

	/** The union of the children's bounds and the origin, plus the insets. */
	public Rectangle getFreeformExtent() {
		Rectangle r = new Rectangle(0, 0, 0, 0);
		for (IFigure child : getChildren())
			r.union(child.getBounds());
		r.width += getInsets().right;
		r.height += getInsets().bottom;
		return r;
	}
}
