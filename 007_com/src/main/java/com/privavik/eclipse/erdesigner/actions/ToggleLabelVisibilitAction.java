/*
 * Check-box action that flips whether relationship labels are shown on one diagram, sends the new
 * value to its connections, and marks the editor dirty.
 */
package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.sqlexplorer.Messages;

import org.eclipse.jface.action.Action;

public class ToggleLabelVisibilitAction extends Action
{

	public static final String ID = "com.privavik.eclipse.erdesigner.toggle_label_visiblity";

	public static final String LABEL_VISIBLE_PROP = "labelsVisible";

	public static final String LABEL = Messages.ToggleLabelVisibilitAction_label_relationship_labels;

	private ERDiagram diagram;

	public ToggleLabelVisibilitAction(final ERDiagram diagram)
	{
		super(LABEL, Action.AS_CHECK_BOX);
		this.diagram = diagram;
		setToolTipText(LABEL);
		setId(ID);
		setActionDefinitionId(ID);
		// isChecked is overridden to read the diagram, so the check state follows the model.
		setChecked(isChecked());
	}

	public boolean isChecked()
	{
		return diagram.labelsVisible();
	}

	@Override
	public void run()
	{
		// The negated flag is stored first, then broadcast to the connections under "Labels
		// Visible".
		final boolean b = !diagram.labelsVisible();
		diagram.setLabelsVisible(b);
		diagram.broadcastToConnections("Labels Visible", new Boolean(b));
		diagram.getEditor().makeDirty();
	}
}
