// Stand-in for GEF's org.eclipse.gef (served by no registry): snaps points to the grid of a container: the grid spacing is the viewer's property, else 12 pixels.
package org.eclipse.gef;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class SnapToGrid extends SnapToHelper {

	public static final String PROPERTY_GRID_ENABLED = "SnapToGrid.isEnabled"; //$NON-NLS-1$
	public static final String PROPERTY_GRID_VISIBLE = "SnapToGrid.isVisible"; //$NON-NLS-1$
	public static final String PROPERTY_GRID_SPACING = "SnapToGrid.GridSpacing"; //$NON-NLS-1$
	public static final int DEFAULT_GRID_SIZE = 12;

	private final GraphicalEditPart container;

	public SnapToGrid(GraphicalEditPart container) {
		this.container = container;
	}

	private Dimension spacing() {
		Object value = container.getViewer() == null ? null : container.getViewer().getProperty(PROPERTY_GRID_SPACING);
		return value instanceof Dimension ? (Dimension) value : new Dimension(DEFAULT_GRID_SIZE, DEFAULT_GRID_SIZE);
	}

	public int snapPoint(Request request, int snapOrientation, PrecisionPoint where, PrecisionPoint result) {
		Dimension grid = spacing();
		double x = where.preciseX, y = where.preciseY;
		int left = snapOrientation;
		if ((snapOrientation & HORIZONTAL) != 0 && grid.width > 0) {
			x = Math.round(x / grid.width) * (double) grid.width;
			left &= ~HORIZONTAL;
		}
		if ((snapOrientation & VERTICAL) != 0 && grid.height > 0) {
			y = Math.round(y / grid.height) * (double) grid.height;
			left &= ~VERTICAL;
		}
		result.preciseX = x;
		result.preciseY = y;
		result.updateInts();
		return left;
	}
}
