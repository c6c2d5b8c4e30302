// Stand-in for GEF's org.eclipse.draw2d (served by no registry): empty space around a figure.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Insets;

public class MarginBorder implements Border {

	protected Insets insets;

	public MarginBorder(int all) {
		insets = new Insets(all);
	}

	public MarginBorder(int top, int left, int bottom, int right) {
		insets = new Insets(top, left, bottom, right);
	}

	public MarginBorder(Insets insets) {
		this.insets = insets;
	}

	public Insets getInsets(IFigure figure) {
		return insets;
	}

	public void paint(IFigure figure, Graphics graphics, Insets insets) {
	}
}
