// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a filled rectangle.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class RectangleFigure extends Figure {

	public Point getLocation() {
		return getBounds().getLocation();
	}

	private boolean outline = true;
	private boolean fill = true;
	private int lineWidth = 1;

	public void setOutline(boolean b) {
		outline = b;
		repaint();
	}

	public void setFill(boolean b) {
		fill = b;
		repaint();
	}

	public void setLineWidth(int w) {
		lineWidth = w;
		repaint();
	}

	/** Fills the bounds with the background colour and outlines them with the foreground colour. */
	protected void paintFigure(Graphics graphics) {
		Rectangle r = getBounds().getCopy();
		if (fill && getBackgroundColor() != null) {
			graphics.setBackgroundColor(getBackgroundColor());
			graphics.fillRectangle(r);
		}
		if (outline) {
			graphics.setLineWidth(lineWidth);
			graphics.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
		}
	}
}
