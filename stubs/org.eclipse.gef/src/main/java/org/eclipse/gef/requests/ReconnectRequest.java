// Stand-in for GEF's org.eclipse.gef (served by no registry): asks for one end of a connection to move to another edit part.
package org.eclipse.gef.requests;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;

public class ReconnectRequest extends LocationRequest {

	private ConnectionEditPart connection;
	private EditPart target;

	public ReconnectRequest() {
	}

	public ReconnectRequest(Object type) {
		super(type);
	}

	public ConnectionEditPart getConnectionEditPart() {
		return connection;
	}

	public void setConnectionEditPart(ConnectionEditPart part) {
		connection = part;
	}

	public EditPart getTarget() {
		return target;
	}

	public void setTargetEditPart(EditPart part) {
		target = part;
	}
}
