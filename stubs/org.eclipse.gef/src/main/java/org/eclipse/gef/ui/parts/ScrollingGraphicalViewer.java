// Stand-in for GEF's org.eclipse.gef (served by no registry): the graphical viewer that scrolls its drawing.
package org.eclipse.gef.ui.parts;

public class ScrollingGraphicalViewer extends GraphicalViewerImpl {
}
