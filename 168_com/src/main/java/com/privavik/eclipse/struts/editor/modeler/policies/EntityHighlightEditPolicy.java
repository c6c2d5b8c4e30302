package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gef.requests.LocationRequest;

/**
 * While the pointer rests on a node or a transition of the flow diagram, shows beside it the
 * node's path (a page or action URL) or the transition's forward name and target path.
 */
public class EntityHighlightEditPolicy extends GraphicalEditPolicy {

	private Label feedbackLabel;

	public EditPart getTargetEditPart(Request request) {
		return RequestConstants.REQ_SELECTION_HOVER.equals(request.getType()) ? getHost() : null;
	}

	public void showTargetFeedback(Request request) {
		if (!(request instanceof LocationRequest) || ((LocationRequest) request).getLocation() == null)
			return;
		if (feedbackLabel == null) {
			feedbackLabel = new Label(getText());
			feedbackLabel.setForegroundColor(ColorConstants.blue);
			addFeedback(feedbackLabel);
		}
		Point location = ((LocationRequest) request).getLocation().getCopy();
		feedbackLabel.translateToRelative(location);
		feedbackLabel.setBounds(new org.eclipse.draw2d.geometry.Rectangle(new Point(location.x + 10, location.y),
				feedbackLabel.getPreferredSize()));
	}

	/** The node's path, or the transition's "name: path" (its target's path alone without a name). */
	String getText() {
		Object model = getHost().getModel();
		if (model instanceof StrutsTransition) {
			StrutsTransition transition = (StrutsTransition) model;
			String label = transition.getLabel();
			return label.length() == 0 ? transition.getTarget().getPath() : label + ": " + transition.getTarget().getPath(); //$NON-NLS-1$
		}
		return ((StrutsActivity) model).getPath();
	}

	public void eraseTargetFeedback(Request request) {
		if (feedbackLabel != null) {
			removeFeedback(feedbackLabel);
			feedbackLabel = null;
		}
	}

	public void deactivate() {
		eraseTargetFeedback(null);
		super.deactivate();
	}
}
