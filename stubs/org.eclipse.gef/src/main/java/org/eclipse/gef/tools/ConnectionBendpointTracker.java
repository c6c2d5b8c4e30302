// Stand-in for GEF's org.eclipse.gef (served by no registry): drags a bendpoint of a connection: the request is handed to the connection edit part for its command.
package org.eclipse.gef.tools;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.BendpointRequest;

public class ConnectionBendpointTracker extends SimpleDragTracker {

	private ConnectionEditPart editPart;
	private int index;
	private Object type;

	public ConnectionBendpointTracker(ConnectionEditPart editPart, int index) {
		this.editPart = editPart;
		this.index = index;
	}

	protected ConnectionEditPart getConnectionEditPart() {
		return editPart;
	}

	protected int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	protected Object getType() {
		return type;
	}

	public void setType(Object type) {
		this.type = type;
	}

	protected Request createSourceRequest() {
		BendpointRequest request = new BendpointRequest();
		request.setType(type);
		request.setIndex(index);
		request.setSource(editPart);
		return request;
	}

	/** The dragged point goes where the pointer is. */
	protected void updateSourceRequest() {
		((BendpointRequest) getSourceRequest()).setLocation(getLocation());
	}

	/** Runs the connection's command for the dragged point on the viewer's command stack. */
	protected boolean handleButtonUp(int button) {
		if (isInState(STATE_DRAG_IN_PROGRESS) && getCurrentViewer() != null) {
			updateSourceRequest();
			Command command = editPart.getCommand(getSourceRequest());
			if (command != null)
				getCurrentViewer().getEditDomain().getCommandStack().execute(command);
		}
		setState(STATE_TERMINAL);
		return true;
	}
}
