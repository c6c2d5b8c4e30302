// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a polyline between two anchors, routed by its router, with optional end decorations and located children (labels).
package org.eclipse.draw2d;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class PolylineConnection extends Polyline implements Connection {

	private ConnectionAnchor sourceAnchor;
	private ConnectionAnchor targetAnchor;
	private ConnectionRouter router;
	private RotatableDecoration sourceDecoration;
	private RotatableDecoration targetDecoration;
	private final Map<IFigure, Locator> locators = new HashMap<IFigure, Locator>();

	public ConnectionAnchor getSourceAnchor() {
		return sourceAnchor;
	}

	public ConnectionAnchor getTargetAnchor() {
		return targetAnchor;
	}

	public void setSourceAnchor(ConnectionAnchor anchor) {
		sourceAnchor = anchor;
		revalidate();
	}

	public void setTargetAnchor(ConnectionAnchor anchor) {
		targetAnchor = anchor;
		revalidate();
	}

	public ConnectionRouter getConnectionRouter() {
		return router;
	}

	public void setConnectionRouter(ConnectionRouter router) {
		this.router = router;
		revalidate();
	}

	public Object getRoutingConstraint() {
		return router == null ? null : router.getConstraint(this);
	}

	public void setRoutingConstraint(Object constraint) {
		if (router != null)
			router.setConstraint(this, constraint);
		revalidate();
	}

	public void setSourceDecoration(RotatableDecoration d) {
		if (sourceDecoration != null)
			remove(sourceDecoration);
		sourceDecoration = d;
		if (d != null)
			add(d);
	}

	public void setTargetDecoration(RotatableDecoration d) {
		if (targetDecoration != null)
			remove(targetDecoration);
		targetDecoration = d;
		if (d != null)
			add(d);
	}

	public void add(IFigure figure, Object constraint, int index) {
		if (constraint instanceof Locator) {
			locators.put(figure, (Locator) constraint);
			constraint = null;
		}
		super.add(figure, constraint, index);
	}

	/** A located child's locator may be changed (a label moved to another locator). */
	public void setConstraint(IFigure child, Object constraint) {
		if (constraint instanceof Locator) {
			locators.put(child, (Locator) constraint);
			revalidate();
		} else {
			super.setConstraint(child, constraint);
		}
	}

	/** Routes the connection, turns the decorations to its ends and places the located children. */
	public void layoutConnection() {
		if (sourceAnchor == null || targetAnchor == null)
			return;
		(router == null ? ConnectionRouter.NULL : router).route(this);
		PointList points = getPoints();
		if (points.size() >= 2) {
			if (sourceDecoration != null) {
				sourceDecoration.setLocation(points.getFirstPoint());
				sourceDecoration.setReferencePoint(points.getPoint(1));
			}
			if (targetDecoration != null) {
				targetDecoration.setLocation(points.getLastPoint());
				targetDecoration.setReferencePoint(points.getPoint(points.size() - 2));
			}
		}
		for (Map.Entry<IFigure, Locator> e : locators.entrySet())
			e.getValue().relocate(e.getKey());
	}

	public Rectangle getBounds() {
		Rectangle r = super.getBounds().getCopy();
		for (IFigure child : getChildren())
			r.union(child.getBounds());
		return r;
	}
}
