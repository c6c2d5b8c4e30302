// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a figure drawn as an outline and/or a filling of one shape.
package org.eclipse.draw2d;

public abstract class Shape extends Figure {

	protected int lineWidth = 1;
	private boolean fill = true;
	private boolean outline = true;

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int w) {
		lineWidth = w;
		repaint();
	}

	public void setFill(boolean b) {
		fill = b;
	}

	public void setOutline(boolean b) {
		outline = b;
	}

	protected abstract void fillShape(Graphics graphics);

	protected abstract void outlineShape(Graphics graphics);

	protected void paintFigure(Graphics graphics) {
		graphics.setLineWidth(lineWidth);
		if (fill) {
			if (getBackgroundColor() != null)
				graphics.setBackgroundColor(getBackgroundColor());
			fillShape(graphics);
		}
		if (outline)
			outlineShape(graphics);
	}
}
