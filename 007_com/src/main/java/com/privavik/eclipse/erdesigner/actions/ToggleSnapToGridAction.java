package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.sqlexplorer.Messages;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;

/**
 * Turns snapping of moved points to the grid on and off. The state is the viewer's property of the
 * same name (read by the diagram's snap helper) and is kept in the diagram.
 */
public class ToggleSnapToGridAction extends Action {

	public static final String ID = "com.privavik.eclipse.erdesigner.snap_to_grid"; //$NON-NLS-1$
	public static final String SNAPTOGRID = Messages.ToggleSnapToGridAction_text;

	private final GraphicalViewer viewer;
	private final ERDiagram diagram;

	public ToggleSnapToGridAction(GraphicalViewer viewer, ERDiagram diagram) {
		super(SNAPTOGRID, AS_CHECK_BOX);
		this.viewer = viewer;
		this.diagram = diagram;
		setId(ID);
		setActionDefinitionId(ID);
		setChecked(isChecked());
	}

	public boolean isChecked() {
		Boolean value = (Boolean) viewer.getProperty(SNAPTOGRID);
		return value != null && value.booleanValue();
	}

	public void run() {
		boolean snap = !isChecked();
		viewer.setProperty(SNAPTOGRID, Boolean.valueOf(snap));
		diagram.setGridSnap(diagram.getGridVisible(), snap);
		setChecked(snap);
		if (diagram.getEditor() != null)
			diagram.getEditor().makeDirty();
	}
}
