// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a small picture of another figure.
package org.eclipse.draw2d.parts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;

public class Thumbnail extends Figure {

	private IFigure source;

	public Thumbnail() {
	}

	public Thumbnail(IFigure source) {
		this.source = source;
	}

	public IFigure getSource() {
		return source;
	}

	public void setSource(IFigure source) {
		this.source = source;
		repaint();
	}
}
