package com.privavik.eclipse.jsf.modeler.policy;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.command.JSFNavigationCaseDeletionCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * The connection policy of a navigation case: deleting it removes the navigation case from the
 * config.
 */
public class JSFNavigationCaseEditPolicy extends ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		return new JSFNavigationCaseDeletionCommand((JSFFlowNavigationCase) getHost().getModel());
	}
}
