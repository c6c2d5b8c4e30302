// Stand-in for GEF's org.eclipse.gef (served by no registry): a pluggable piece of an edit part's behaviour, installed under a role.
package org.eclipse.gef;

import org.eclipse.gef.commands.Command;

public interface EditPolicy {

	String COMPONENT_ROLE = "ComponentEditPolicy"; //$NON-NLS-1$
	String LAYOUT_ROLE = "LayoutEditPolicy"; //$NON-NLS-1$
	String NODE_ROLE = "NodeEditPolicy"; //$NON-NLS-1$
	String CONNECTION_ROLE = "ConnectionEditPolicy"; //$NON-NLS-1$
	String CONNECTION_BENDPOINTS_ROLE = "Connection Bendpoint Policy"; //$NON-NLS-1$
	String CONNECTION_ENDPOINTS_ROLE = "Connection Endpoint Policy"; //$NON-NLS-1$
	String GRAPHICAL_NODE_ROLE = "GraphicalNodeEditPolicy"; //$NON-NLS-1$
	String PRIMARY_DRAG_ROLE = "PrimaryDrag Policy"; //$NON-NLS-1$
	String SELECTION_FEEDBACK_ROLE = "Selection Feedback"; //$NON-NLS-1$
	String DIRECT_EDIT_ROLE = "DirectEditPolicy"; //$NON-NLS-1$

	EditPart getHost();

	void setHost(EditPart host);

	void activate();

	void deactivate();

	Command getCommand(Request request);

	EditPart getTargetEditPart(Request request);

	boolean understandsRequest(Request request);

	void showSourceFeedback(Request request);

	void eraseSourceFeedback(Request request);

	void showTargetFeedback(Request request);

	void eraseTargetFeedback(Request request);
}
