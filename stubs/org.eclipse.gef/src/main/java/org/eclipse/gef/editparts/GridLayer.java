// Stand-in for GEF's org.eclipse.gef (served by no registry): the layer that draws the grid lines (in its foreground colour) when visible.
package org.eclipse.gef.editparts;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.SnapToGrid;

public class GridLayer extends FreeformLayer {

	protected int gridX = SnapToGrid.DEFAULT_GRID_SIZE;
	protected int gridY = SnapToGrid.DEFAULT_GRID_SIZE;

	public GridLayer() {
		setVisible(false);
	}

	public void setSpacing(Dimension spacing) {
		if (spacing != null) {
			gridX = Math.max(spacing.width, 2);
			gridY = Math.max(spacing.height, 2);
		}
		repaint();
	}

	protected void paintFigure(Graphics graphics) {
		Rectangle r = getBounds();
		if (getForegroundColor() != null)
			graphics.setForegroundColor(getForegroundColor());
		for (int x = r.x - r.x % gridX; x < r.right(); x += gridX)
			graphics.drawLine(x, r.y, x, r.bottom());
		for (int y = r.y - r.y % gridY; y < r.bottom(); y += gridY)
			graphics.drawLine(r.x, y, r.right(), y);
	}
}
