/*
 * Hover feedback for diagram tables and relationships: a bold blue label showing the host model's
 * name follows the pointer, 10 pixels to its right. getTargetEditPart makes the host the target
 * only for selection-hover requests. showTargetFeedback creates the label once and then only moves
 * it, and eraseTargetFeedback or deactivate removes it.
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

public class EntityHighlightEditPolicy extends GraphicalEditPolicy {
	private Label feedbackLabel;
	/**
	 * One font shared by every instance, created when the class loads.
	 */
	private static Font font = new Font(Display.getDefault(),"Trebuchet MS", 9, SWT.BOLD);   //$NON-NLS-1$
	
	@Override
	public void eraseTargetFeedback(Request request) {
		if (feedbackLabel != null) {
			removeFeedback(feedbackLabel);
			feedbackLabel = null;
		}
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		return request.getType().equals(RequestConstants.REQ_SELECTION_HOVER) ? getHost() : null;
	}

	@Override
	public void showTargetFeedback(Request request) {
		// Requests that are not location requests fail the cast and are ignored.
		try {
			showName(((LocationRequest) request).getLocation());
		} catch (ClassCastException e) {
		}
	}

	protected void showName(Point location) {
		// The point is copied because translateToRelative changes it in place, and the request's
		// own location must stay unchanged.
		Point l = location.getCopy();
		
		try {
			if (feedbackLabel == null) {
				Object model = getHost().getModel();
				// Relationships show their own name, and any other model is cast to ERTableNode. A
				// model of another type fails that cast before the label is assigned, so nothing
				// is shown.
				if (model instanceof ERRelationship) 
				    feedbackLabel = new Label(((ERRelationship)getHost().getModel()).getName());
				else
				    feedbackLabel = new Label(((ERTableNode)getHost().getModel()).getName());
				addFeedback(feedbackLabel);
				feedbackLabel.setFont(font);
				feedbackLabel.setForegroundColor(ColorConstants.blue);
				feedbackLabel.setBounds(feedbackLabel.getTextBounds());
			}
		
			feedbackLabel.translateToRelative(l);
			feedbackLabel.setLocation(new Point(l.x+10, l.y));
		} catch (ClassCastException e) {
		}
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		// Removes any label still showing when the policy is taken off its host;
		// eraseTargetFeedback does not use its request argument.
		eraseTargetFeedback(null);
	}

}
