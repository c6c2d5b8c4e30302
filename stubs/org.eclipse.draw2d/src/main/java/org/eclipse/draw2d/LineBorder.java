// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a line around a figure.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class LineBorder implements Border {

	private final Color color;
	private final int width;

	public LineBorder(Color color, int width) {
		this.color = color;
		this.width = width;
	}

	public LineBorder(int width) {
		this(null, width);
	}

	public Insets getInsets(IFigure figure) {
		return new Insets(width);
	}

	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		Rectangle r = figure.getBounds();
		if (color != null)
			graphics.setForegroundColor(color);
		graphics.setLineWidth(width);
		graphics.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
		graphics.setLineWidth(1);
	}
}
