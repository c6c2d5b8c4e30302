// Stand-in for GEF's org.eclipse.gef (served by no registry): the policy of a node that connections start and end at: gives the commands that create
// and reconnect connections, and draws a feedback connection while one is being made.
package org.eclipse.gef.editpolicies;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

public abstract class GraphicalNodeEditPolicy extends GraphicalEditPolicy {

	protected Connection connectionFeedback;
	protected FeedbackHelper feedbackHelper;

	private static boolean isConnectionRequest(Request request) {
		Object type = request.getType();
		return RequestConstants.REQ_CONNECTION_START.equals(type) || RequestConstants.REQ_CONNECTION_END.equals(type)
				|| RequestConstants.REQ_RECONNECT_SOURCE.equals(type) || RequestConstants.REQ_RECONNECT_TARGET.equals(type);
	}

	public Command getCommand(Request request) {
		Object type = request.getType();
		if (RequestConstants.REQ_CONNECTION_START.equals(type))
			return getConnectionCreateCommand((CreateConnectionRequest) request);
		if (RequestConstants.REQ_CONNECTION_END.equals(type))
			return getConnectionCompleteCommand((CreateConnectionRequest) request);
		if (RequestConstants.REQ_RECONNECT_SOURCE.equals(type))
			return getReconnectSourceCommand((ReconnectRequest) request);
		if (RequestConstants.REQ_RECONNECT_TARGET.equals(type))
			return getReconnectTargetCommand((ReconnectRequest) request);
		return null;
	}

	public EditPart getTargetEditPart(Request request) {
		return isConnectionRequest(request) ? getHost() : null;
	}

	public boolean understandsRequest(Request request) {
		return isConnectionRequest(request);
	}

	protected Connection createDummyConnection(Request request) {
		return new PolylineConnection();
	}

	protected FeedbackHelper getFeedbackHelper(CreateConnectionRequest request) {
		if (feedbackHelper == null) {
			feedbackHelper = new FeedbackHelper();
			connectionFeedback = createDummyConnection(request);
			connectionFeedback.setSourceAnchor(getSourceConnectionAnchor(request));
			feedbackHelper.setConnection(connectionFeedback);
			addFeedback(connectionFeedback);
			feedbackHelper.update(null, request.getLocation());
		}
		return feedbackHelper;
	}

	protected ConnectionAnchor getSourceConnectionAnchor(CreateConnectionRequest request) {
		EditPart source = request.getSourceEditPart();
		return source instanceof NodeEditPart ? ((NodeEditPart) source).getSourceConnectionAnchor(request) : null;
	}

	protected ConnectionAnchor getTargetConnectionAnchor(CreateConnectionRequest request) {
		EditPart target = request.getTargetEditPart();
		return target instanceof NodeEditPart ? ((NodeEditPart) target).getTargetConnectionAnchor(request) : null;
	}

	/** While a connection is drawn from the host, its loose end follows the pointer (or snaps to the target's anchor). */
	public void showSourceFeedback(Request request) {
		if (RequestConstants.REQ_CONNECTION_END.equals(request.getType())) {
			CreateConnectionRequest req = (CreateConnectionRequest) request;
			getFeedbackHelper(req).update(getTargetConnectionAnchor(req), req.getLocation());
		}
	}

	public void eraseSourceFeedback(Request request) {
		if (RequestConstants.REQ_CONNECTION_END.equals(request.getType()) && connectionFeedback != null) {
			removeFeedback(connectionFeedback);
			feedbackHelper = null;
			connectionFeedback = null;
		}
	}

	protected abstract Command getConnectionCompleteCommand(CreateConnectionRequest request);

	protected abstract Command getConnectionCreateCommand(CreateConnectionRequest request);

	protected abstract Command getReconnectSourceCommand(ReconnectRequest request);

	protected abstract Command getReconnectTargetCommand(ReconnectRequest request);
}
