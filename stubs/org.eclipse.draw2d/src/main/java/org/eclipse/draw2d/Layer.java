// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a transparent figure of a layered drawing; points outside its children are not on it.
package org.eclipse.draw2d;

public class Layer extends Figure {

	public boolean containsPoint(int x, int y) {
		for (IFigure child : getChildren()) {
			if (child.isVisible() && child.containsPoint(x, y))
				return true;
		}
		return false;
	}
}
