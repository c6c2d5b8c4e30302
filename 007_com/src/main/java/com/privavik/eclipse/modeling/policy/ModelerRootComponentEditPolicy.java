package com.privavik.eclipse.modeling.policy;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;

/**
 * The component policy of a diagram's root part: it takes the requests of one type (for example a
 * drop of tables on the diagram), whose command its subclass gives; other requests go to the
 * component policy.
 */
public class ModelerRootComponentEditPolicy extends ComponentEditPolicy {

	private final String requestType;

	public ModelerRootComponentEditPolicy(String requestType) {
		this.requestType = requestType;
	}

	public EditPart getTargetEditPart(Request request) {
		return requestType.equals(request.getType()) ? getHost() : super.getTargetEditPart(request);
	}

	public boolean understandsRequest(Request request) {
		return requestType.equals(request.getType()) || super.understandsRequest(request);
	}

	/** A point of the viewer's control in the diagram's coordinates (the view may be scrolled). */
	protected Point getViewportTranslatedLocation(Point location) {
		if (location == null)
			return null;
		Point p = location.getCopy();
		((GraphicalEditPart) getHost()).getFigure().translateToRelative(p);
		return p;
	}
}
