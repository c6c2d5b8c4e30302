// Stand-in for GEF's org.eclipse.gef (served by no registry): the graphical viewer that scrolls its drawing.
package org.eclipse.gef.ui.parts;

import org.eclipse.draw2d.FigureCanvas;

public class ScrollingGraphicalViewer extends GraphicalViewerImpl {

	/** The scrolling control that holds the viewer's canvas. */
	protected FigureCanvas getFigureCanvas() {
		return getControl() == null ? null : (FigureCanvas) getControl().getParent();
	}
}
