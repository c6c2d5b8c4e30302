/*
 * Root edit part of the flow diagram: it draws a freeform layer laid out by a yFiles-aware layout
 * manager and links the yFiles layout engine to the view edit parts. Graph, node map, edge map and
 * layout mode are read from the JSFFlowDiagram model and its flow editor. The apply and reset
 * methods fan out over every child, each cast to JSFFlowResourceEditPart. The connection layer's
 * router is replaced with an orthogonal one whenever visuals refresh.
 */
package com.privavik.eclipse.jsf.modeler.part;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowDiagram;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.policy.JSFFlowDiagramLayoutEditPolicy;
import com.privavik.eclipse.jsf.modeler.policy.JSFRootComponentEditPolicy;
import com.privavik.eclipse.modeling.action.ToggleSnapToGridAction;
import com.privavik.eclipse.modeling.core.layout.OrthogonalConnectionRouter;
import com.privavik.eclipse.modeling.core.layout.YFilesLayoutManager;
import com.privavik.eclipse.modeling.parts.IYFilesDiagramEditPart;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.SnapToGrid;

import y.base.EdgeMap;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;

public class JSFFlowDiagramEditPart extends JSFBasicEditPart 
	implements IYFilesDiagramEditPart {

	public JSFFlowDiagramEditPart() {
	}

	/**
	 * Provide a layout manager to configure the view container.    
	 */
	protected IFigure createFigure() {
		Figure figure = new FreeformLayer();
		// A 30-pixel margin on every side insets the children from the layer bounds.
		figure.setBorder(new MarginBorder(30));
		//provide special layout that supports y-files coordinates/sizes
		figure.setLayoutManager(new YFilesLayoutManager(this));
		return figure;
	}    


	/**
	 * Configure edit policies on this top-level component.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new JSFRootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new JSFFlowDiagramLayoutEditPolicy());
	}

	/**
	 * The root component can't be selected.
	 */
	public boolean isSelectable() {
		return false;
	}

	/**
	 * This is used for grid interaction.
	 */
	static Class snapToHelperClass;
	public Object getAdapter(Class adapter) {
		// The SnapToHelper class is looked up by name once and cached in a static field shared by
		// all instances; a missing class is rethrown as NoClassDefFoundError.
		Class snapToHelper = snapToHelperClass;
		if(snapToHelper == null) {
			try {
				snapToHelper = Class.forName("org.eclipse.gef.SnapToHelper");
			}
			catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			snapToHelperClass = snapToHelper;
		}
		if (adapter == snapToHelper) {
			// Snapping is offered only when the viewer's snap-to-grid property is true; otherwise
			// the request falls through to the superclass.
			Boolean val = (Boolean)getViewer().getProperty(ToggleSnapToGridAction.SNAPTOGRID);
			if(val.booleanValue()){
				return new SnapToGrid(this);
			}
		}
		return super.getAdapter(adapter);
	} 

	/**
	 * Passes the same grid layouter map to each child view edit part in turn.
	 */
	public void applyGridLayouterResults(HashMap gridMap) {
		Iterator iter = getChildren().iterator();
		while(iter.hasNext()){
			JSFFlowResourceEditPart editPart = (JSFFlowResourceEditPart) iter.next(); 
			editPart.applyGridResults(gridMap);
		}
	}

	public void refreshVisuals(){
		ConnectionLayer cLayer = (ConnectionLayer)getLayer(LayerConstants.CONNECTION_LAYER);
		// A fresh OrthogonalConnectionRouter is installed on each refresh, replacing whatever
		// router the connection layer held before.
		cLayer.setConnectionRouter(new OrthogonalConnectionRouter(this));
	}

	public int getLayoutMode() {
		return ((JSFFlowDiagram) getModel()).getFlowEditor().getLayoutMode();
	}

	public void setLayoutMode(int layoutMode) {
		((JSFFlowDiagram) getModel()).getFlowEditor().setLayoutMode(layoutMode);
	}

	public boolean newDiagram() {
		//return true if the first diagram child isn't assigned a size yet,
		//as happens when a diagram is freshly loaded.
		JSFFlowResource flowResource = (JSFFlowResource)((GraphicalEditPart)getChildren().get(0)).getModel();
		// Only the first child is checked, so the call needs at least one child or get(0) throws.
		return flowResource.getSize() == null ? true : false;
	}

	public DefaultLayoutGraph getGraph() {
		return ((JSFFlowDiagram) getModel()).getGraph();
	}

	public void applyYFilesLayouterResults(){
		Iterator iter = getChildren().iterator();
		while(iter.hasNext()){
			JSFFlowResourceEditPart part = (JSFFlowResourceEditPart) iter.next();
			part.applyYFilesLayouterResults();
		}
	}
	
	public void applyYFilesRouterResults(){
		Iterator iter = getChildren().iterator();
		while(iter.hasNext()){
			JSFFlowResourceEditPart part = (JSFFlowResourceEditPart) iter.next();
			part.applyYFilesRouterResults();
		}
	}

	public void resetNodeSizes(){
		Iterator iter = getChildren().iterator();
		while(iter.hasNext()){
			JSFFlowResourceEditPart part = (JSFFlowResourceEditPart) iter.next();
			JSFFlowResource flowResource = (JSFFlowResource)part.getModel();
			int incomingCount = flowResource.getIncomingTransitions().size();
			int outgoingCount = flowResource.getOutgoingTransitions().size();
			Dimension preferredSize = part.getFigure().getPreferredSize();
			int degree = incomingCount + outgoingCount;
			// Width grows with the number of attached transitions. For example, 3 incoming and 5
			// outgoing give a degree of 8, so the width is at least 80 even if the figure prefers
			// 60. Height stays the preferred height.
			int wHint = Math.max(preferredSize.width, degree * 10);
			flowResource.setSize(new Dimension(wHint, preferredSize.height));
		}
	}

	public NodeMap getNodeMap() {
		return ((JSFFlowDiagram) getModel()).getNodeMap();
	}

	public EdgeMap getEdgeMap() {
		return ((JSFFlowDiagram) getModel()).getEdgeMap();
	}

	public void saveExtensionIfRequired() {
		JSFFlowDiagram flowDiagram = (JSFFlowDiagram) getModel();
		// The extension save runs only once per diagram. The flow editor saves with a null
		// monitor, and the diagram is then marked saved, so later calls do nothing.
		if(!flowDiagram.isMexSaved()) {
			flowDiagram.getFlowEditor().doSave(null);
			flowDiagram.setMexSaved();
		}
	}

	/**
	 * Resets the routing of every outgoing navigation case in the diagram.
	 */
	public void resetRouting() {
		Iterator iter = getChildren().iterator();
		while(iter.hasNext()){
			JSFFlowResourceEditPart editPart = (JSFFlowResourceEditPart) iter.next();
			JSFFlowResource flowResource = (JSFFlowResource)editPart.getModel();
			// Only outgoing transitions are visited, so each navigation case is reset once,
			// through its source view.
			Iterator iter2 = flowResource.getOutgoingTransitions().iterator();
			while(iter2.hasNext()){
				JSFFlowNavigationCase navCase = (JSFFlowNavigationCase)iter2.next();
				navCase.resetRouting();
			}
		}
	}

}
