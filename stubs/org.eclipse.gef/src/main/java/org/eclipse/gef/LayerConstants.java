// Stand-in for GEF's org.eclipse.gef (served by no registry): the keys of the layers of a graphical viewer.
package org.eclipse.gef;

public interface LayerConstants {
	String PRIMARY_LAYER = "Primary Layer"; //$NON-NLS-1$
	String CONNECTION_LAYER = "Connection Layer"; //$NON-NLS-1$
	String GRID_LAYER = "Grid Layer"; //$NON-NLS-1$
	String FEEDBACK_LAYER = "Feedback Layer"; //$NON-NLS-1$
	String HANDLE_LAYER = "Handle Layer"; //$NON-NLS-1$
	String PRINTABLE_LAYERS = "Printable Layers"; //$NON-NLS-1$
	String SCALABLE_LAYERS = "Scalable Layers"; //$NON-NLS-1$
}
