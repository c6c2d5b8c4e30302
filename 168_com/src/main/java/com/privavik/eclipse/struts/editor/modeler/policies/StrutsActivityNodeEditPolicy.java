package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ConnectionCreationCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ConnectionReconnectCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Transitions drawn from and to a node of the flow diagram: the command made when a transition
 * starts at the node gets the node it ends at; a transition's end moved to the node reconnects it.
 */
public class StrutsActivityNodeEditPolicy extends GraphicalNodeEditPolicy {

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		ConnectionCreationCommand command = new ConnectionCreationCommand();
		command.setSource((StrutsActivity) getHost().getModel());
		request.setStartCommand(command);
		return command;
	}

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		ConnectionCreationCommand command = (ConnectionCreationCommand) request.getStartCommand();
		command.setTarget((StrutsActivity) getHost().getModel());
		return command;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		ConnectionReconnectCommand command = new ConnectionReconnectCommand();
		command.setTransition((StrutsTransition) request.getConnectionEditPart().getModel());
		command.setSource((StrutsActivity) getHost().getModel());
		return command;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		ConnectionReconnectCommand command = new ConnectionReconnectCommand();
		command.setTransition((StrutsTransition) request.getConnectionEditPart().getModel());
		command.setTarget((StrutsActivity) getHost().getModel());
		return command;
	}
}
