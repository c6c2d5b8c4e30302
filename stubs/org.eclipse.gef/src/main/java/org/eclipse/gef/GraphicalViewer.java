// Stand-in for GEF's org.eclipse.gef (served by no registry): a viewer that paints the figures of its edit parts.
package org.eclipse.gef;

public interface GraphicalViewer extends EditPartViewer {
}
