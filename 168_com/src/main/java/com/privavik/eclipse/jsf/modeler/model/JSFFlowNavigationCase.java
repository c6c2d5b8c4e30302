/*
 * Represents one navigation case as a connection between two JSFFlowResource objects and as an
 * edge with a slider label in the source diagram's yFiles graph. Its key joins source path, target
 * path, outcome and action, and serves as the id when layout data is saved and reloaded. Manual
 * bendpoints are kept in a list whose changes fire BENDPOINT events. An automatic path read back
 * from the layout file is stored and applied later by restoreAutRoutingData. detach and reAttach
 * move the case in and out of both resources' lists and the graph together, guarded by the
 * attached flag.
 */
package com.privavik.eclipse.jsf.modeler.model;

import com.privavik.eclipse.modeling.model.IBendableConnection;
import com.privavik.eclipse.modeling.model.ModelerBendpoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.jdom.Element;

import y.base.Edge;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.DefaultLayoutGraph;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelLayoutImpl;
import y.layout.SliderEdgeLabelModel;

public class JSFFlowNavigationCase extends JSFBasicModel implements
		IBendableConnection {

	public static final String BENDPOINT = "bendpoint";

	public static final String ID_ROUTING = "routing";

	public static final String TOUCHED = "touched";

	/**
	 * Values written as the routingType attribute and compared by JSFFlowDiagram when reading it
	 * back.
	 */
	public static int ORTHOGONAL_ROUTING = 0;
	public static int MANUAL_ROUTING = 1;
	
	protected List bendpoints = new ArrayList();

	protected int routingType;

	protected boolean touched;

	/**
	 * True while the case is in its resources' input and output lists; detach and reAttach use it
	 * to act only once per change of state.
	 */
	protected boolean attached;

	private Edge yEdge;

	private EdgeLabelLayoutImpl yEdgeLabel;

	/**
	 * Path read from the layout file for automatic routing; stays null until setAutoPath is
	 * called.
	 */
	private YList autoPath;

	private String fromOutcome;

	private String fromAction;

	private XMLNavigationCase xmlNavigationCase;

	private JSFFlowResource fromViewId;

	private JSFFlowResource toViewId;

	public JSFFlowNavigationCase( JSFFlowResource fromViewId, JSFFlowResource toViewId, String fromOutcome, String fromAction ) {
		this.fromOutcome = fromOutcome;
		this.fromAction = fromAction;
		this.fromViewId = fromViewId;
		this.toViewId = toViewId;
		
		// Both resources must belong to a diagram and own graph nodes, since the edge joins those
		// nodes and is flagged in the diagram's edge map as selected for layout.
		DefaultLayoutGraph yGraph = fromViewId.getDiagram().getGraph();
		
		yEdge = yGraph.createEdge( fromViewId.getNode(), toViewId.getNode() );
		fromViewId.getDiagram().getEdgeMap().setBool( yEdge, true );

		// Create edge label and make sure to attach it to the appropriate
		// edge
		yEdgeLabel = new EdgeLabelLayoutImpl();
		SliderEdgeLabelModel slm = new SliderEdgeLabelModel( (byte) 0 );
		yEdgeLabel.setEdgeLabelModel( slm );
		yEdgeLabel.setModelParameter( slm.getDefaultParameter() );
		
		// The label layout array has a single entry: the slider-model label built above.
		yGraph.setLabelLayout( yEdge, new EdgeLabelLayout[] { yEdgeLabel } );

		attached = true;
		// Constructing the case registers it with both resources at once, firing their structure
		// changes.
		fromViewId.addOutput( this );
		toViewId.addInput( this );
	}

	public void setBendpoint(int index, ModelerBendpoint point) {
		bendpoints.set(index, point);
		firePropertyChange(BENDPOINT, null, null);
	}

	/**
	 * A negative index appends to the end; any other index goes to List.add, which rejects indexes
	 * beyond the current size.
	 */
	public void insertBendpoint(int index, ModelerBendpoint sbp) {
		if (index >= 0)
			bendpoints.add(index, sbp);
		else
			bendpoints.add(sbp);
		firePropertyChange(BENDPOINT, null, null);
	}

	public void setBendpoint(int index, AbsoluteBendpoint point) {
		bendpoints.set(index, point);
		firePropertyChange(BENDPOINT, null, null);
	}

	public void insertBendpoint(int index, AbsoluteBendpoint sbp) {
		if (index >= 0)
			bendpoints.add(index, sbp);
		else
			bendpoints.add(sbp);
		firePropertyChange(BENDPOINT, null, null);
	}

	public void removeBendpoint(int index) {
		bendpoints.remove(index);
		firePropertyChange(BENDPOINT, null, null);
	}

	public List getBendpoints() {
		return bendpoints;
	}

	public int getRoutingType() {
		return routingType;
	}

	public void setRoutingType(int type) {
		Integer oldType = new Integer(routingType);
		routingType = type;
		firePropertyChange(ID_ROUTING, oldType, new Integer(routingType));
	}

	/**
	 * The routing change event fires before touched and the bendpoints are cleared, so listeners
	 * still see the old bendpoints at that moment.
	 */
	public void resetRouting() {
		setRoutingType( ORTHOGONAL_ROUTING );
		touched = false;
		bendpoints.clear();
	}

	public boolean getTouched() {
		return touched;
	}

	public void setTouched(boolean value) {
		touched = value;
	}

	public void setBendpoints(List points) {
		// Stores the given list itself rather than a copy, so later changes to that list show up
		// here without an event.
		bendpoints = points;
		firePropertyChange(BENDPOINT, null, null);
	}
	
	public Edge getEdge() {
		return yEdge;
	}
	
	public EdgeLabelLayoutImpl getEdgeLabel() {
		return yEdgeLabel;
	}

	public static String getKey( String fromViewId, String toViewId, String fromOutcome, String fromAction )  {
		// Null parts appear as the text null; for example, /a.jsp,/b.jsp,success,null when no
		// action is set.
		return fromViewId + "," + toViewId + "," + fromOutcome + "," + fromAction;
	}

	public String getKey() {
		return getKey( fromViewId.getPath(), toViewId.getPath(), fromOutcome, fromAction );
	}

	public boolean reAttach() {
		if (attached) return false;
		fromViewId.addOutput( this );
		toViewId.addInput( this );
		attached = true;
		DefaultLayoutGraph yGraph = fromViewId.getDiagram().getGraph();
		// The edge is put back with reInsertEdge only when it is not already in the graph.
		if (!yGraph.contains( yEdge )) {
			yGraph.reInsertEdge(yEdge);
		}
		fromViewId.getDiagram().getEdgeMap().setBool( yEdge, true );
		return true;
	}

	public boolean detach() {
		if (!attached) return false;
		fromViewId.removeOutput( this );
		toViewId.removeInput( this );
		attached = false;
		
		DefaultLayoutGraph yGraph = fromViewId.getDiagram().getGraph();
		// removeEdge takes the edge out of the graph but keeps the Edge object, which reAttach can
		// reinsert.
		if (yGraph.contains( yEdge )) {
			yGraph.removeEdge(yEdge);
		}
		return true;
	}
	
	public String getLabel() {
		// Outcome and action are joined by a newline into a two-line label; either one alone is
		// returned as is, and null is returned when both are missing.
		if (fromOutcome != null) {
			if (fromAction != null) {
				return fromOutcome + "\n" + fromAction;
			}
			return fromOutcome;
		} else if (fromAction != null) {
			return fromAction;
		}
		return null;
	}

	public Element toXML() {

		Element node = new Element( "JSFFlowNavigationCase" );

		node.setAttribute( "id", getKey() );
		node.setAttribute("routingType", Integer.toString(routingType));

		// Touched cases save their manual bendpoints, which must all be AbsoluteBendpoint
		// instances for the cast. Other cases save the edge's current path from the layout graph,
		// with coordinates cut to int, so 12.7 becomes 12.
		if (touched) {
			Element bendpointNode = new Element("Bendpoints");
			node.addContent(bendpointNode);

			for (Iterator iter = bendpoints.iterator(); iter.hasNext();) {
				Element pointNode = new Element("Point");
				bendpointNode.addContent(pointNode);

				AbsoluteBendpoint bp = (AbsoluteBendpoint) iter.next();

				Point temp = bp.getLocation();
				pointNode.setAttribute("location", temp.x + "," + temp.y );
			}
		} else {
			Element bendpointNode = new Element("AutomaticBendpoints");
			node.addContent(bendpointNode);

			DefaultLayoutGraph yGraph = fromViewId.getDiagram().getGraph();
			YPointPath path = yGraph.getPath(yEdge);

			for (Iterator iter = path.iterator(); iter.hasNext();) {
				Element pointNode = new Element("AbsolutePoint");
				bendpointNode.addContent(pointNode);

				YPoint point = (YPoint) iter.next();
				String location = (int) point.x + "," + (int) point.y;

				pointNode.setAttribute("location", location);
			}
		}

		return node;
	}
	
	/**
	 * Returns false when no automatic path was loaded, leaving the graph's path for the edge
	 * unchanged.
	 */
	public boolean restoreAutRoutingData(DefaultLayoutGraph grafh) {
		if (autoPath == null) return false;
		grafh.setPath(yEdge, autoPath);
		return true;
	}

	
	public JSFFlowResource getSource() {
		return fromViewId;
	}
	
	public JSFFlowResource getTarget() {
		return toViewId;
	}
	
	public String getFromOutcome() {
		return fromOutcome;
	}
	
	public String getFromAction() {
		return fromAction;
	}
	
	public void setXMLNavigationCase( XMLNavigationCase navCase ) {
		this.xmlNavigationCase = navCase;
	}
	
	public XMLNavigationCase getXMLNavigationCase() {
		return xmlNavigationCase;
	}
	public void setAutoPath(YList pointList) {
		this.autoPath = pointList;
	}
}
