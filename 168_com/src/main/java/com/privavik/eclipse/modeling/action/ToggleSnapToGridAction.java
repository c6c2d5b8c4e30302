package com.privavik.eclipse.modeling.action;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;

/**
 * Turns snapping to the grid on and off in a modeling editor. The state is the viewer's property
 * SNAPTOGRID, which the diagram edit parts read.
 */
public class ToggleSnapToGridAction extends Action {

	public static final String ID = "com.privavik.eclipse.modeling.action.snap_to_grid"; //$NON-NLS-1$

	public static final String SNAPTOGRID = "Snap To Grid"; //$NON-NLS-1$

	private final GraphicalViewer viewer;

	public ToggleSnapToGridAction(GraphicalViewer viewer) {
		super(SNAPTOGRID, AS_CHECK_BOX);
		this.viewer = viewer;
		setId(ID);
		setChecked(isChecked());
	}

	public boolean isChecked() {
		Boolean value = (Boolean) viewer.getProperty(SNAPTOGRID);
		return value != null && value.booleanValue();
	}

	public void run() {
		boolean snap = !isChecked();
		viewer.setProperty(SNAPTOGRID, Boolean.valueOf(snap));
		setChecked(snap);
	}
}
