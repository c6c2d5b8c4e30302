package com.privavik.eclipse.modeling.policy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.SelectionHandlesEditPolicy;

/**
 * Shows the two ends of a selected connection: a small filled square at its source and target
 * points, on the handle layer.
 */
public class ModelerConnectionEndpointEditPolicy extends SelectionHandlesEditPolicy {

	private static final int HANDLE_SIZE = 7;

	protected List createSelectionHandles() {
		List list = new ArrayList();
		PointList points = ((Connection) ((GraphicalEditPart) getHost()).getFigure()).getPoints();
		if (points.size() >= 2) {
			list.add(createHandle(points.getPoint(0)));
			list.add(createHandle(points.getPoint(points.size() - 1)));
		}
		return list;
	}

	private RectangleFigure createHandle(Point end) {
		RectangleFigure handle = new RectangleFigure();
		handle.setBackgroundColor(ColorConstants.black);
		handle.setBounds(new Rectangle(end.x - HANDLE_SIZE / 2, end.y - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE));
		return handle;
	}
}
