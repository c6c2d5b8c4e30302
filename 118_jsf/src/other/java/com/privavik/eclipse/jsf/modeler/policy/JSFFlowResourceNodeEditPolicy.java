/*
 * Builds the GEF commands for drawing and re-attaching navigation-case connections between flow
 * resources. Creation takes two steps. The source node makes a JSFNavigationCaseCreationCommand
 * with its resource as the from view and stores it as the request's start command. The node where
 * the drag ends fetches that same command and sets its resource as the to view. Reconnection wraps
 * the dragged connection's navigation case in a JSFNavigationCaseReconnectionCommand and sets only
 * the moved end. While dragging, feedback is drawn with right-angle routing.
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

/**
 * EditPolicy for the {@link com.privavik.eclipse.jsf.modeler.model.JSFFlowResource}
 * model objects. This policy adjusts the connections relating to 
 * {@link com.privavik.eclipse.jsf.modeler.model.JSFFlowResource} model objects.
 */
public class JSFFlowResourceNodeEditPolicy extends GraphicalNodeEditPolicy {

    private JSFFlowEditor flowEditor;
    public JSFFlowResourceNodeEditPolicy(JSFFlowEditor flowEditor) {
     super();
     this.flowEditor = flowEditor;
    }
    
    /**
     * Returns a custom feedback helper that uses an 'Manhattan' 
     * Connection Router
     * 
     */
    protected FeedbackHelper getFeedbackHelper(CreateConnectionRequest request) {
        // The helper is built once per policy. The router is set only then, on the
        // connectionFeedback figure that GEF's getFeedbackHelper creates in the same call.
        if (feedbackHelper == null) {
            feedbackHelper = super.getFeedbackHelper(request);
            connectionFeedback.setConnectionRouter(new ManhattanConnectionRouter());
        }
        return feedbackHelper;
    }
    
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
        // This relies on the start command that getConnectionCreateCommand stored on the source
        // node; the cast throws if a different command started the request.
        JSFNavigationCaseCreationCommand c = (JSFNavigationCaseCreationCommand)request.getStartCommand();
        c.setToView((JSFFlowResource)getHost().getModel());
        return c;
    }

    protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
        JSFNavigationCaseCreationCommand navigationCaseCreationCommand = new JSFNavigationCaseCreationCommand(this.flowEditor);
        navigationCaseCreationCommand.setFromView((JSFFlowResource)getHost().getModel());
        request.setStartCommand(navigationCaseCreationCommand);
        return navigationCaseCreationCommand;
    }


    protected Command getReconnectSourceCommand(ReconnectRequest request) {
        // Only the from view is set, for the source end being dragged; the same navigation case
        // object is reused and not copied here.
        JSFNavigationCaseReconnectionCommand navigationCaseReconnectionCommand = new JSFNavigationCaseReconnectionCommand((JSFFlowNavigationCase)request.getConnectionEditPart().getModel());
        navigationCaseReconnectionCommand.setFromView((JSFFlowResource)getHost().getModel());
        return navigationCaseReconnectionCommand;
    }

    protected Command getReconnectTargetCommand(ReconnectRequest request) {
        // This mirrors the source case, setting only the to view for the target end being dragged.
        JSFNavigationCaseReconnectionCommand navigationCaseReconnectionCommand = new JSFNavigationCaseReconnectionCommand((JSFFlowNavigationCase)request.getConnectionEditPart().getModel());
        navigationCaseReconnectionCommand.setToView((JSFFlowResource)getHost().getModel());
        return navigationCaseReconnectionCommand;
    }
}
