// Stand-in for GEF's org.eclipse.gef (served by no registry): gives the command that deletes the host.
package org.eclipse.gef.editpolicies;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;

public abstract class ComponentEditPolicy extends AbstractEditPolicy {

	public Command getCommand(Request request) {
		if (RequestConstants.REQ_DELETE.equals(request.getType()))
			return createDeleteCommand((GroupRequest) request);
		return null;
	}

	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		return null;
	}

	public boolean understandsRequest(Request request) {
		return RequestConstants.REQ_DELETE.equals(request.getType());
	}
}
