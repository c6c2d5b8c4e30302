// Stand-in for GEF's org.eclipse.draw2d (served by no registry): places each child at the rectangle of its constraint (a width or height of -1 takes the preferred size).
package org.eclipse.draw2d;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

public class XYLayout implements LayoutManager {

	protected final Map<IFigure, Object> constraints = new HashMap<IFigure, Object>();

	public Object getConstraint(IFigure child) {
		return constraints.get(child);
	}

	public void setConstraint(IFigure child, Object constraint) {
		if (constraint == null)
			constraints.remove(child);
		else
			constraints.put(child, constraint);
	}

	public void remove(IFigure child) {
		constraints.remove(child);
	}

	public void layout(IFigure container) {
		for (IFigure child : container.getChildren()) {
			Rectangle c = (Rectangle) getConstraint(child);
			if (c == null)
				continue;
			Rectangle r = c.getCopy();
			if (r.width == -1 || r.height == -1) {
				Dimension d = child.getPreferredSize();
				if (r.width == -1)
					r.width = d.width;
				if (r.height == -1)
					r.height = d.height;
			}
			child.setBounds(r);
		}
	}

	public Dimension getPreferredSize(IFigure container, int wHint, int hHint) {
		Rectangle r = new Rectangle(0, 0, 0, 0);
		for (IFigure child : container.getChildren())
			r.union(child.getBounds());
		return new Dimension(r.right() + container.getInsets().getWidth(), r.bottom() + container.getInsets().getHeight());
	}
}
