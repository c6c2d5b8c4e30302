package com.privavik.eclipse.jsf.modeler.policy;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.model.command.JSFFlowResourceDeletionCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * The component policy of a resource of the flow diagram: deleting it removes its navigation rules
 * (and the cases that lead to it) from the config.
 */
public class JSFFlowDiagramComponentEditPolicy extends ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		return new JSFFlowResourceDeletionCommand((JSFFlowResource) getHost().getModel());
	}
}
