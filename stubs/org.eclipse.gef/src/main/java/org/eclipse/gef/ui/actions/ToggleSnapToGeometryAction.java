// Stand-in for GEF's org.eclipse.gef (served by no registry): a check action that turns snapping to the other figures on or off.
package org.eclipse.gef.ui.actions;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;

public class ToggleSnapToGeometryAction extends Action {

	/** The viewer property SnapToGeometry reads. */
	static final String PROPERTY_SNAP_ENABLED = "SnapToGeometry.isEnabled"; //$NON-NLS-1$

	private final GraphicalViewer diagramViewer;

	public ToggleSnapToGeometryAction(GraphicalViewer diagramViewer) {
		super("Snap to Geo&metry", AS_CHECK_BOX); //$NON-NLS-1$
		this.diagramViewer = diagramViewer;
		setChecked(isChecked());
	}

	public boolean isChecked() {
		return Boolean.TRUE.equals(diagramViewer.getProperty(PROPERTY_SNAP_ENABLED));
	}

	public void run() {
		diagramViewer.setProperty(PROPERTY_SNAP_ENABLED, Boolean.valueOf(!isChecked()));
	}
}
