package com.privavik.eclipse.struts.editor.modeler.ui;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsBendpoint;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsConfigDiagramEditPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * The router of the flow diagram's transitions. A transition routed by hand runs through its
 * bendpoints (a StrutsBendpoint lies at its two offsets from the centres of the source and target
 * nodes, half way between the points they give); any other runs in horizontal and vertical
 * segments: out of its source, across at half the distance, and into its target. The bendpoints
 * are kept as a BendpointConnectionRouter keeps its constraints; an AbstractRouter keeps none.
 */
public class OrthogonalConnectionRouter extends BendpointConnectionRouter {

	private final StrutsConfigDiagramEditPart diagram;

	public OrthogonalConnectionRouter(StrutsConfigDiagramEditPart diagram) {
		this.diagram = diagram;
	}

	public StrutsConfigDiagramEditPart getDiagram() {
		return diagram;
	}

	public void route(Connection conn) {
		Point sourceRef = conn.getSourceAnchor().getReferencePoint().getCopy();
		Point targetRef = conn.getTargetAnchor().getReferencePoint().getCopy();
		conn.translateToRelative(sourceRef);
		conn.translateToRelative(targetRef);
		List bends = new ArrayList();
		List constraint = (List) getConstraint(conn);
		if (constraint != null)
			for (int i = 0; i < constraint.size(); i++)
				bends.add(locate((Bendpoint) constraint.get(i), sourceRef, targetRef));
		PointList points = new PointList();
		if (!bends.isEmpty()) {
			Point firstBend = ((Point) bends.get(0)).getCopy();
			conn.translateToAbsolute(firstBend);
			Point sourceEnd = conn.getSourceAnchor().getLocation(firstBend).getCopy();
			conn.translateToRelative(sourceEnd);
			points.addPoint(sourceEnd);
			for (int i = 0; i < bends.size(); i++)
				points.addPoint((Point) bends.get(i));
			Point lastBend = ((Point) bends.get(bends.size() - 1)).getCopy();
			conn.translateToAbsolute(lastBend);
			Point targetEnd = conn.getTargetAnchor().getLocation(lastBend).getCopy();
			conn.translateToRelative(targetEnd);
			points.addPoint(targetEnd);
		} else {
			Point start = getStartPoint(conn);
			Point end = getEndPoint(conn);
			conn.translateToRelative(start);
			conn.translateToRelative(end);
			points.addPoint(start);
			if (start.x != end.x && start.y != end.y) {
				if (Math.abs(end.x - start.x) >= Math.abs(end.y - start.y)) {
					int midX = (start.x + end.x) / 2;
					points.addPoint(new Point(midX, start.y));
					points.addPoint(new Point(midX, end.y));
				} else {
					int midY = (start.y + end.y) / 2;
					points.addPoint(new Point(start.x, midY));
					points.addPoint(new Point(end.x, midY));
				}
			}
			points.addPoint(end);
		}
		conn.setPoints(points);
	}

	/** Where a bendpoint lies for the given centres of the source and target nodes. */
	static Point locate(Bendpoint bendpoint, Point sourceRef, Point targetRef) {
		if (!(bendpoint instanceof StrutsBendpoint))
			return bendpoint.getLocation().getCopy();
		Dimension d1 = ((StrutsBendpoint) bendpoint).getFirstRelDim();
		Dimension d2 = ((StrutsBendpoint) bendpoint).getSecondRelDim();
		return new Point((sourceRef.x + d1.width + targetRef.x + d2.width) / 2,
				(sourceRef.y + d1.height + targetRef.y + d2.height) / 2);
	}
}
