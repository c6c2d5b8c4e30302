// Stand-in for GEF's org.eclipse.gef (served by no registry): a check action that shows or hides the viewer's grid (and snaps to it).
package org.eclipse.gef.ui.actions;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.jface.action.Action;

public class ToggleGridAction extends Action {

	private final GraphicalViewer diagramViewer;

	public ToggleGridAction(GraphicalViewer diagramViewer) {
		super("&Grid", AS_CHECK_BOX); //$NON-NLS-1$
		this.diagramViewer = diagramViewer;
		setChecked(isChecked());
	}

	public boolean isChecked() {
		return Boolean.TRUE.equals(diagramViewer.getProperty(SnapToGrid.PROPERTY_GRID_VISIBLE));
	}

	public void run() {
		Boolean value = Boolean.valueOf(!isChecked());
		diagramViewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, value);
		diagramViewer.setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, value);
	}
}
