// Stand-in for GEF's org.eclipse.gef (served by no registry): drags one end of a connection to another node: on release the
// edit part under the pointer gives the reconnect command, run on the viewer's command stack.
package org.eclipse.gef.tools;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ReconnectRequest;

public class ConnectionEndpointTracker extends SimpleDragTracker {

	private final ConnectionEditPart connection;
	private Object commandName;

	public ConnectionEndpointTracker(ConnectionEditPart connection) {
		this.connection = connection;
	}

	/** REQ_RECONNECT_SOURCE or REQ_RECONNECT_TARGET. */
	public void setCommandName(Object name) {
		commandName = name;
	}

	protected Request createSourceRequest() {
		ReconnectRequest request = new ReconnectRequest(commandName);
		request.setConnectionEditPart(connection);
		return request;
	}

	protected void updateSourceRequest() {
		ReconnectRequest request = (ReconnectRequest) getSourceRequest();
		request.setLocation(getLocation());
		EditPart target = null;
		for (EditPart part = getCurrentViewer().findObjectAt(getLocation()); part != null && target == null; part = part.getParent())
			target = part.getTargetEditPart(request);
		request.setTargetEditPart(target);
	}

	protected boolean handleButtonUp(int button) {
		if (isInState(STATE_DRAG_IN_PROGRESS) && getCurrentViewer() != null) {
			updateSourceRequest();
			ReconnectRequest request = (ReconnectRequest) getSourceRequest();
			Command command = request.getTarget() == null ? null : request.getTarget().getCommand(request);
			if (command != null && command.canExecute())
				getCurrentViewer().getEditDomain().getCommandStack().execute(command);
		}
		setState(STATE_TERMINAL);
		return true;
	}
}
