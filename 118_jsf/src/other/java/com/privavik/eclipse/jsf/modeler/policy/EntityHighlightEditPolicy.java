/*
 * Shows a hover label for a flow-diagram element. Only selection-hover requests target the host,
 * and showTargetFeedback draws a bold blue label holding the navigation case's label or the
 * resource's path, 10 pixels right of the pointer. The label is created once per hover and moved
 * as the pointer moves. eraseTargetFeedback or deactivate removes it and clears the field, so the
 * next hover builds a fresh label. Non-location requests, and hosts whose model is neither type,
 * are skipped without feedback.
 */
package com.privavik.eclipse.jsf.modeler.policy;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;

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
     * One font is shared by every instance and created once, on the default display, when the
     * class loads.
     */
    private static Font font = new Font(Display.getDefault(), "Trebuchet MS", 9, SWT.BOLD);
    
    /**
     * @see org.eclipse.gef.EditPolicy#eraseTargetFeedback(Request)
     */
    public void eraseTargetFeedback(Request request) {
        if (feedbackLabel != null) {
            removeFeedback(feedbackLabel);
            feedbackLabel = null;
        }
    }

    /**
     * @see org.eclipse.gef.EditPolicy#getTargetEditPart(Request)
     */
    public EditPart getTargetEditPart(Request request) {
        // Any other request type returns null, so this policy gives feedback only for hovering.
        return request.getType().equals(RequestConstants.REQ_SELECTION_HOVER) ? 
        	getHost() : null;
    }
    
    /**
     * @see org.eclipse.gef.EditPolicy#showTargetFeedback(Request)
     */
    public void showTargetFeedback(Request request) {
        try {
            showName(((LocationRequest)request).getLocation());
        } catch (ClassCastException cce) {}
    }

    protected void showName(Point location) {
        // A copy is needed because translateToRelative changes its argument in place, and the
        // request's own point must stay as it was.
        Point l2 = location.getCopy();
        try {
        	if (feedbackLabel == null) {
        		Object model = getHost().getModel();
        		if (model instanceof JSFFlowNavigationCase) {
        			feedbackLabel = new Label(((JSFFlowNavigationCase)getHost().getModel()).getLabel());
        		} else {
        			// If the model is neither type, this cast throws before addFeedback, so
        			// nothing is shown and the field stays null.
        			feedbackLabel = new Label(((JSFFlowResource)getHost().getModel()).getPath());
        		}
            addFeedback(feedbackLabel);
            feedbackLabel.setFont(font);
            feedbackLabel.setForegroundColor(ColorConstants.blue);
            // Setting the bounds after the font makes the label fit the bold 9-point text rather
            // than the default font.
            feedbackLabel.setBounds(feedbackLabel.getTextBounds());
        	}
            feedbackLabel.translateToRelative(l2);
            feedbackLabel.setLocation(new Point(l2.x + 10, l2.y));
        } catch (ClassCastException cce) {}
    }
    
    public void deactivate() {
        super.deactivate();
        // A null request is passed because eraseTargetFeedback never reads its argument.
        eraseTargetFeedback(null);
    }
}
