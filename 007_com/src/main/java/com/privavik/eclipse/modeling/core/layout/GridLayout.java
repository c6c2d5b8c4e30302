package com.privavik.eclipse.modeling.core.layout;

import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Places the nodes of a diagram on a grid. A node that has a constraint in the owning layout keeps
 * it (unless reset); the others go row by row below them, spacing apart, each cell at least width by
 * height, at most sideLength nodes a row (fewer for a small diagram, so the grid stays about square).
 */
public class GridLayout {

	private final XYLayout owner;
	private final int spacing;
	private final int width;
	private final int height;
	private final int sideLength;
	private final HashMap constraintMap = new HashMap();

	public GridLayout(XYLayout owner, int spacing, int width, int height, int sideLength) {
		this.owner = owner;
		this.spacing = spacing;
		this.width = width;
		this.height = height;
		this.sideLength = sideLength;
	}

	/** Figure to the bounds the last layout gave it. */
	public HashMap getConstraintMap() {
		return constraintMap;
	}

	public void gridLayout(IFigure container, boolean reset) {
		constraintMap.clear();
		List children = container.getChildren();
		int top = spacing;
		int unplaced = 0;
		for (Object o : children) {
			IFigure child = (IFigure) o;
			Rectangle c = (Rectangle) owner.getConstraint(child);
			if (!reset && c != null && !isBoundsInvalid(c)) {
				Rectangle bounds = withSize(child, c);
				place(child, bounds);
				top = Math.max(top, bounds.bottom() + spacing);
			} else {
				unplaced++;
			}
		}
		int perRow = Math.max(1, Math.min(sideLength, (int) Math.ceil(Math.sqrt(unplaced))));
		int x = spacing, rowHeight = 0, inRow = 0;
		for (Object o : children) {
			IFigure child = (IFigure) o;
			if (constraintMap.containsKey(child))
				continue;
			Dimension d = child.getPreferredSize();
			if (inRow == perRow) {
				x = spacing;
				top += rowHeight + spacing;
				rowHeight = 0;
				inRow = 0;
			}
			Rectangle bounds = new Rectangle(x, top, d.width, d.height);
			place(child, bounds);
			x += Math.max(d.width, width) + spacing;
			rowHeight = Math.max(rowHeight, Math.max(d.height, height));
			inRow++;
		}
	}

	private Rectangle withSize(IFigure child, Rectangle c) {
		Rectangle r = c.getCopy();
		if (r.width <= 0 || r.height <= 0) {
			Dimension d = child.getPreferredSize();
			if (r.width <= 0)
				r.width = d.width;
			if (r.height <= 0)
				r.height = d.height;
		}
		return r;
	}

	private void place(IFigure child, Rectangle bounds) {
		child.setBounds(bounds);
		constraintMap.put(child, bounds.getCopy());
		updateYNode(child, bounds.getCopy());
	}

	/** Hook for a subclass that mirrors the placed bounds elsewhere (a layout graph). */
	protected void updateYNode(IFigure child, Rectangle bounds) {
	}

	/** A constraint that gives no place. */
	protected boolean isBoundsInvalid(Rectangle bounds) {
		return bounds == null;
	}
}
