/*
 * Shows a blue bold label with the hovered table's or relationship's name just right of the mouse,
 * created on the first hover feedback and moved on later ones until the feedback is erased.
 */
package com.privavik.eclipse.erdesigner.policies;

import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.model.ERTableNode;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gef.requests.LocationRequest;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the name of the hovered table or relationship as a feedback label.
 */
public class EntityHighlightEditPolicy extends GraphicalEditPolicy {

	private Label feedbackLabel;

	/**
	 * One font shared by all instances.
	 */
	private static Font font = new Font(Display.getDefault(), "Trebuchet MS", 9, SWT.BOLD);

	public void eraseTargetFeedback(Request request) {
		if (feedbackLabel != null) {
			removeFeedback(feedbackLabel);
			feedbackLabel = null;
		}
	}
	
	public EditPart getTargetEditPart(Request request) {
		// Only selection-hover requests target the host, so other requests get no hover feedback
		// from this policy.
		return request.getType().equals(RequestConstants.REQ_SELECTION_HOVER) ? getHost() : null;
	}
	
	public void showTargetFeedback(Request request) {
		try {
			// Requests without a location are ignored through the caught cast failure.
			LocationRequest locRequest = (LocationRequest) request;
			Point location = locRequest.getLocation();
			showName(location);
		} catch (ClassCastException e) {
			// unknown request -- no action
		}
		
	}

	protected void showName(Point location) {
		// Copied because translateToRelative changes its argument, and the request's point must
		// stay as it is.
		Point locationCopy = location.getCopy();
		try {
			// The label is built once and reused; eraseTargetFeedback clears it so the next hover
			// builds a fresh one.
			if (feedbackLabel == null) {
				Object model = getHost().getModel();
				if (model instanceof ERRelationship) {
					feedbackLabel = new Label(((ERRelationship) getHost().getModel()).getName());
				} else {
					feedbackLabel = new Label(((ERTableNode) getHost().getModel()).getName());
				}
				addFeedback(feedbackLabel);
				feedbackLabel.setFont(font);
				feedbackLabel.setForegroundColor(ColorConstants.blue);
				feedbackLabel.setBounds(feedbackLabel.getTextBounds());
			}
			feedbackLabel.translateToRelative(locationCopy);
			// Places the label 10 pixels right of the pointer.
			feedbackLabel.setLocation(new Point(locationCopy.x + 10,locationCopy.y));
		} catch (ClassCastException e) {
		}		
	}
	
	public void deactivate() {
		super.deactivate();
		// eraseTargetFeedback does not use its request argument, so null is passed.
		eraseTargetFeedback(null);
	}
	
}
