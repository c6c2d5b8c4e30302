// Stand-in for GEF's org.eclipse.gef (served by no registry): the edit policy of a container: creates, adds, moves and resizes its children.
package org.eclipse.gef.editpolicies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

public abstract class LayoutEditPolicy extends GraphicalEditPolicy {

	public Command getCommand(Request request) {
		Object type = request.getType();
		if (RequestConstants.REQ_DELETE_DEPENDANT.equals(type))
			return getDeleteDependantCommand(request);
		if (RequestConstants.REQ_ADD.equals(type))
			return getAddCommand(request);
		if (RequestConstants.REQ_MOVE_CHILDREN.equals(type) || RequestConstants.REQ_RESIZE_CHILDREN.equals(type))
			return getMoveChildrenCommand(request);
		if (RequestConstants.REQ_CREATE.equals(type))
			return getCreateCommand((CreateRequest) request);
		return null;
	}

	public EditPart getTargetEditPart(Request request) {
		Object type = request.getType();
		if (RequestConstants.REQ_ADD.equals(type) || RequestConstants.REQ_MOVE.equals(type)
				|| RequestConstants.REQ_CREATE.equals(type))
			return getHost();
		return null;
	}

	public boolean understandsRequest(Request request) {
		return getCommandTypes().contains(request.getType());
	}

	private java.util.List<String> getCommandTypes() {
		return java.util.Arrays.asList(RequestConstants.REQ_DELETE_DEPENDANT, RequestConstants.REQ_ADD,
				RequestConstants.REQ_MOVE_CHILDREN, RequestConstants.REQ_RESIZE_CHILDREN, RequestConstants.REQ_CREATE);
	}

	protected Command getAddCommand(Request request) {
		return null;
	}

	protected Command getMoveChildrenCommand(Request request) {
		return null;
	}

	protected abstract Command getCreateCommand(CreateRequest request);

	protected abstract Command getDeleteDependantCommand(Request request);
}
