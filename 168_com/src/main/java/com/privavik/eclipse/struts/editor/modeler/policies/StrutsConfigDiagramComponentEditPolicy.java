package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ConnectionDeletionCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Deletion on the flow diagram: deleting a transition removes its forward (or input) from the
 * config. A node stands for an element of the config and is not deleted from the diagram.
 */
public class StrutsConfigDiagramComponentEditPolicy extends ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		Object model = getHost().getModel();
		if (model instanceof StrutsTransition)
			return new ConnectionDeletionCommand((StrutsTransition) model);
		return null;
	}
}
