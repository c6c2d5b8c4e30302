/*
 * Adapts a GEF edit part tree to the Struts2EditorGraph view used by the yFiles layout. Nodes are
 * the direct graphical children of the root edit part, minus Struts2ExtendsEdge parts, and edges
 * are those nodes' source connections. Reads return draw2d figure bounds and polyline points
 * converted to yFiles geometry. Writes do not touch figures: setNodeBounds and setPath build GEF
 * requests and store them per edit part, and getNodeRequests and getEdgeRequests return them
 * afterwards. A second write for the same edit part replaces its earlier requests.
 */
package com.privavik.eclipse.struts2.editor.layout;

import com.privavik.eclipse.struts2.model.di.Struts2ExtendsEdge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.requests.ChangeBoundsRequest;

import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;

public class Struts2GraphicalEPGraph implements Struts2EditorGraph {

	private GraphicalEditPart rootEditPart;
	/**
	 * Keyed by edit part, so only the latest setNodeBounds call for a node keeps a request.
	 */
	private Map<EditPart, Request> resizeRequests;
	/**
	 * One ordered list per connection: bendpoint deletions first, then creations.
	 */
	private Map<EditPart, List<Request>> bendRequests;
	/**
	 * Defaults to false, so path end points are dropped and only interior points become
	 * bendpoints.
	 */
	private boolean usePorts;

	public Struts2GraphicalEPGraph(GraphicalEditPart editPart) {
		this.rootEditPart = editPart;

		this.resizeRequests = new HashMap<EditPart, Request>();
		this.bendRequests = new HashMap<EditPart, java.util.List<Request>>();
	}

	/**
	 * Each connection is gathered from its source node only, so a connection whose source is not a
	 * direct child of the root is left out.
	 */
	public Iterable<? extends Object> getEdges() {
		List<Object> result = new ArrayList<Object>();
		for(Object node : getNodes())
			result.addAll(((GraphicalEditPart) node).getSourceConnections());
		return result;
	}

	public GraphicalEditPart getRootEditPart() {
		return rootEditPart;
	}

	/*
	 * (non-Javadoc)
	 * @see com.privavik.eclipse.struts2.editor.layout.Struts2EditorGraph#getNodeBounds(java.lang.Object)
	 */
	public YRectangle getNodeBounds(Object node) {
		if(node instanceof GraphicalEditPart) {
			GraphicalEditPart ep = (GraphicalEditPart) node;
			// Uses the figure's own bounds as stored, without translating coordinates;
			// non-graphical input yields null.
			Rectangle bounds = ep.getFigure().getBounds();
			return new YRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		return null;
	}

	/**
	 * Returns only the direct graphical children of the root edit part,
	 * skipping extends edges.
	 * @see com.privavik.eclipse.struts2.editor.layout.Struts2EditorGraph#getNodes()
	 */
	public Iterable<? extends Object> getNodes() {
		return new Iterable<GraphicalEditPart>() {
			public Iterator<GraphicalEditPart> iterator() {
				return new Iterator<GraphicalEditPart>() {
					// Created lazily on the first hasNext call, so each call to iterator() walks
					// the current children afresh.
					private Iterator<EditPart> childIterator;
					// One-element lookahead; hasNext refills it only while it is null, so repeated
					// hasNext calls do not skip children.
					private GraphicalEditPart next;

					public boolean hasNext() {
						if (childIterator == null)
							childIterator = rootEditPart.getChildren().iterator();

						while(next == null && childIterator.hasNext()) {
							EditPart nextChild = childIterator.next();
							if(nextChild instanceof GraphicalEditPart && !(nextChild instanceof Struts2ExtendsEdge))
								next = (GraphicalEditPart) nextChild;
						}
						if (next != null)
							return true;
						return false;
					}

					public GraphicalEditPart next() {
						if (hasNext())
						{
							GraphicalEditPart result = next;
							next = null;
							return result;
						}
						// When the children are exhausted this returns null instead of throwing.
						return null;
					}

					public void remove() {
						throw new UnsupportedOperationException();
					}

				};
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * @see com.privavik.eclipse.struts2.editor.layout.Struts2EditorGraph#getPath(java.lang.Object)
	 */
	public YPointPath getPath(Object edge) {
		if(edge instanceof ConnectionEditPart) {
			ConnectionEditPart ep = (ConnectionEditPart) edge;
			IFigure figure = ep.getFigure();
			if(figure instanceof Polyline) {
				Polyline polyline = (Polyline) figure;
				PointList points = polyline.getPoints();
				Point p = new Point();
				// Every polyline point goes into the path, including the two end points at the
				// anchors.
				YPoint[] path = new YPoint[points.size()];
				for(int i = 0; i < points.size(); i++) {
					points.getPoint(p, i);
					path[i] = new YPoint(p.preciseX(), p.preciseY());
				}
				return new YPointPath(Arrays.asList(path));
			}
		}
		// Input that is not a polyline connection yields an empty path rather than null.
		return new YPointPath();
	}

	public Object getSourceNode(Object edge) {
		if(edge instanceof ConnectionEditPart) {
			ConnectionEditPart connectionEditPart = (ConnectionEditPart) edge;
			return connectionEditPart.getSource();
		}
		return null;
	}

	public Object getTargetNode(Object edge) {
		if(edge instanceof ConnectionEditPart) {
			ConnectionEditPart connectionEditPart = (ConnectionEditPart) edge;
			return connectionEditPart.getTarget();
		}
		return null;
	}

	public void setNodeBounds(Object node, YRectangle bounds) {
		if(node instanceof GraphicalEditPart)
			createResizeRequest((GraphicalEditPart) node, bounds);
	}

	/**
	 * The move delta comes from the requested position, but the size delta comes from the figure's
	 * preferred size; the width and height in bounds are ignored. Example: old bounds
	 * (10,20,100,50), requested x=40, y=20, preferred size 120x50 gives move (30,0) and size delta
	 * (20,0).
	 */
	private void createResizeRequest(GraphicalEditPart ep, YRectangle bounds) {
		Rectangle oldBounds = ep.getFigure().getBounds();
		Dimension oldSize = oldBounds.getSize();
		Dimension newSize = ep.getFigure().getPreferredSize();

		Dimension difference = newSize.getDifference(oldSize);

		ChangeBoundsRequest cbRequest = new ChangeBoundsRequest("resize children");
		cbRequest.setEditParts(ep);
		cbRequest.setMoveDelta(new Point(bounds.x - oldBounds.x, bounds.y - oldBounds.y));
		cbRequest.setSizeDelta(difference);

		this.resizeRequests.put(ep, cbRequest);
	}

	public void setPath(Object edge, YPointPath path) {
		if(edge instanceof ConnectionEditPart) {
			ConnectionEditPart connectionEP = (ConnectionEditPart) edge;
			IFigure figure = connectionEP.getFigure();
			if(figure instanceof Polyline) {
				ArrayList<Request> requests = new ArrayList<Request>();
				Polyline polyline = (Polyline) figure;
				PointList points = polyline.getPoints();

				// first remove old points
				for(int i = points.size() - 2; i > 0; i--) {
					BendpointRequest bRequest = new BendpointRequest();
					bRequest.setSource(connectionEP);
					bRequest.setType(RequestConstants.REQ_DELETE_BENDPOINT);
					bRequest.setIndex(i-1);
					requests.add(bRequest);
				}

				// then append new points
				Iterator pathIterator = path.iterator();

				// Counts every path point, skipped ones included, and drives the bendpoint index.
				int i = 0;
				int lastIndex = path.length() - 1;
				while(i < path.length()) {
					YPoint p = (YPoint) pathIterator.next();
					// Without ports, the first and last path points are skipped, so only interior
					// points become bendpoints. The counter also advances for skipped points, so
					// without ports the skipped first point is subtracted and indices start at 0.
					if(!isUsePorts() && (i == 0 || i == lastIndex)) {
						i++;
						continue;
					}
					BendpointRequest bRequest = new BendpointRequest();
					bRequest.setSource(connectionEP);
					bRequest.setType(RequestConstants.REQ_CREATE_BENDPOINT);
					// Example: a 4-point path without ports creates bendpoints 0 and 1 from points
					// 1 and 2; with ports it creates indices 0 to 3 from all four points.
					bRequest.setIndex(isUsePorts() ? i : i - 1);
					i++;
					bRequest.setLocation(new Point(p.x, p.y));

					requests.add(bRequest);
				}
				// Replaces any requests stored earlier for this connection.
				this.bendRequests.put(connectionEP, requests);
			}
		}
	}

	public Collection<Request> getNodeRequests() {
		// Returns the map's live values view, so later setNodeBounds calls show up in it; the
		// order is unspecified.
		return this.resizeRequests.values();
	}

	public Collection<Request> getEdgeRequests() {
		// Within a connection, deletions stay ahead of creations, but the order across connections
		// follows HashMap iteration.
		ArrayList<Request> result = new ArrayList<Request>();
		for(List<Request> bendRequest : this.bendRequests.values())
			result.addAll(bendRequest);
		return result;
	}

	/**
	 * @return the usePorts
	 */
	public boolean isUsePorts() {
		return usePorts;
	}

	/**
	 * @param usePorts the usePorts to set
	 */
	public void setUsePorts(boolean usePorts) {
		this.usePorts = usePorts;
	}

}
