// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the scrolling control that shows a drawing; its
// viewport is the part in view.
package org.eclipse.draw2d;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

public class FigureCanvas extends ScrolledComposite {

	private final Viewport viewport = new Viewport(this);

	public FigureCanvas(Composite parent, int style) {
		super(parent, style);
	}

	public Viewport getViewport() {
		return viewport;
	}

	/** Scrolls so that the drawing's point (x, y) is at the top left (as near as the scroll range allows). */
	public void scrollSmoothTo(int x, int y) {
		viewport.setViewLocation(x, y);
	}
}
