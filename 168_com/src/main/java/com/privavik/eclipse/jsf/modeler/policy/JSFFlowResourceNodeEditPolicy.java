/*
 * Builds the commands behind drawing and reconnecting navigation cases between flow resources.
 * Creation takes two steps. First, the source node's getConnectionCreateCommand makes a creation
 * command with its resource as origin and stores it as the request's start command. Then the
 * target node's getConnectionCompleteCommand takes that same command back and sets the
 * destination. Reconnection makes a new command per request on the existing case and sets only the
 * end that moved.
 */
package com.privavik.eclipse.jsf.modeler.policy;

import com.privavik.eclipse.jsf.modeler.core.JSFFlowEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.model.command.JSFNavigationCaseCreationCommand;
import com.privavik.eclipse.jsf.modeler.model.command.JSFNavigationCaseReconnectionCommand;

import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.FeedbackHelper;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

public class JSFFlowResourceNodeEditPolicy extends GraphicalNodeEditPolicy {

	private JSFFlowEditor flowEditor;
	
	public JSFFlowResourceNodeEditPolicy(JSFFlowEditor flowEditor) 
	{
		super();
		this.flowEditor=flowEditor;
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getFeedbackHelper(org.eclipse.gef.requests.CreateConnectionRequest)
	 */
	protected FeedbackHelper getFeedbackHelper(CreateConnectionRequest request) {
		// The helper is created once. The dummy connection that the superclass makes for it gets a
		// Manhattan router, so the preview follows right-angled lines while dragging.
		if (feedbackHelper == null){
			feedbackHelper = super.getFeedbackHelper(request);
			connectionFeedback.setConnectionRouter(new ManhattanConnectionRouter());
		}
		return feedbackHelper;
		
	}
			
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request)
	{
		// The cast holds only when the drag began on a node whose policy stored a
		// JSFNavigationCaseCreationCommand as the start command.
		JSFNavigationCaseCreationCommand command=(JSFNavigationCaseCreationCommand)request.getStartCommand();
		command.setToView((JSFFlowResource)getHost().getModel());
		return command;
	}
	
	protected Command getConnectionCreateCommand(CreateConnectionRequest request)
	{
		
		JSFNavigationCaseCreationCommand command = new JSFNavigationCaseCreationCommand(flowEditor);
		command.setFromView((JSFFlowResource)getHost().getModel());
		request.setStartCommand(command);

		return command;
	}
	
	protected Command getReconnectSourceCommand(ReconnectRequest request)
	{
		JSFNavigationCaseReconnectionCommand command
		   = new JSFNavigationCaseReconnectionCommand((JSFFlowNavigationCase)request.getConnectionEditPart().getModel());
		
		command.setFromView((JSFFlowResource)getHost().getModel());
		return command;
	}
	
	protected Command getReconnectTargetCommand(ReconnectRequest request)
	{
		JSFNavigationCaseReconnectionCommand command = new JSFNavigationCaseReconnectionCommand((JSFFlowNavigationCase)request.getConnectionEditPart().getModel());
		command.setToView((JSFFlowResource)getHost().getModel());
		return command;
	}
}
