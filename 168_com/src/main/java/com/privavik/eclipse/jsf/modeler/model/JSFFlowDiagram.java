/*
 * Holds the flow diagram model behind a JSF navigation editor: a yFiles layout graph whose nodes
 * and edges are created by JSFFlowResource and JSFFlowNavigationCase, plus grid and snap settings.
 * Layout data lives in a hidden sidecar file next to the edited file, and computeMexPath derives
 * its path. toXML writes the drawing settings, then every child resource, then every outgoing
 * transition. parseModelExtension reads that file back, matches each element to a model through
 * the flow editor's synchronizer by path or key, and pushes the grid and snap flags to the
 * graphical viewer. isMexPresent is the check to make before parsing; when the file is absent it
 * also clears the saved flag and changes the flow editor's layout mode.
 */
package com.privavik.eclipse.jsf.modeler.model;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFConstants;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.modeler.core.JSFFlowEditor;
import com.privavik.eclipse.modeling.action.ToggleSnapToGridAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import y.base.EdgeMap;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;

public class JSFFlowDiagram extends JSFBasicModel {

    /**
     * Drawing flags written to and read from the Drawing element of the sidecar file; both fall
     * back to JSFConstants defaults when that element or the file can't be read.
     */
    boolean gridVisible;
    boolean snapOn;

    private DefaultLayoutGraph yGraph;
    private NodeMap nodeMap;
    private EdgeMap edgeMap;
	private JSFConfigEditor configEditor;
	private JSFFlowEditor flowEditor;
	private IFile file;
	/**
	 * Starts true; isMexPresent clears it when no sidecar file exists, and setMexSaved sets it
	 * again.
	 */
	private boolean mexSaved = true;

    public JSFFlowDiagram(JSFConfigEditor configEditor, JSFFlowEditor flowEditor, IFile file) {
    	this.configEditor = configEditor;
    	this.flowEditor = flowEditor;
    	this.file = file;
    	
        yGraph = new DefaultLayoutGraph();

        // We need a node map to keep track of selectable items
        nodeMap = yGraph.createNodeMap();

        // Registering the maps under the layouter's selection keys lets a layouter read which
        // nodes and edges are selected; each JSFFlowNavigationCase marks its own edge true in
        // edgeMap.
        yGraph.addDataProvider(Layouter.SELECTED_NODES, nodeMap);

        edgeMap = yGraph.createEdgeMap();

        yGraph.addDataProvider(Layouter.SELECTED_EDGES, edgeMap);

    }

    public DefaultLayoutGraph getGraph() {
        return yGraph;
    }

    public EdgeMap getEdgeMap() {
        return edgeMap;
    }

    public NodeMap getNodeMap() {
        return nodeMap;
    }

	public Element toXML() {
		Iterator iter;

		Element rootNode = new Element("JSFFlowViewLayout");
		rootNode.setAttribute("version", Double.toString(1.0));

		// Save grid and snap information
		Element drawingNode = new Element("Drawing");
		drawingNode.setAttribute("gridVisible", Boolean.toString(gridVisible));
		drawingNode.setAttribute("snapOn", Boolean.toString(snapOn));

		rootNode.addContent(drawingNode);

		// Save nodes first so hopefully on import phase we can match up the
		// edges to these nodes
		List connectionList = new ArrayList();
		// Every child must be a JSFFlowResource or the cast fails. Transitions are gathered from
		// each resource's outgoing list so they can be written after all resources.
		for (iter = getChildren().iterator(); iter.hasNext();) {
			JSFFlowResource model = (JSFFlowResource) iter.next();

			rootNode.addContent(model.toXML());

			connectionList.addAll(model.getOutgoingTransitions());
		}

		// Save all the bendpoints for the output connections
		for (iter = connectionList.iterator(); iter.hasNext();) {
			JSFFlowNavigationCase model = (JSFFlowNavigationCase) iter.next();

			rootNode.addContent(model.toXML());
		}

		return rootNode;
	}
	
	public boolean getSnapOn() {
		return snapOn;
	}
	
	public boolean getGridVisible() {
		return gridVisible;
	}
	
	public void setGridSnap(boolean gridVisible, boolean snapOn) {
		this.gridVisible = gridVisible;
		this.snapOn = snapOn;
	}
	
	public JSFConfigEditor getConfigEditor() {
		return configEditor;
	}
	
	public JSFFlowEditor getFlowEditor() {
		return flowEditor;
	}

	public boolean isMexPresent() {
		// Look for the model extension file
		IPath physicalLocation = computeMexPath(file.getFullPath());
		IFile mexFile = file.getWorkspace().getRoot().getFile( physicalLocation );
		// A false result is not a plain check: it also marks the layout unsaved and changes the
		// flow editor's layout mode.
		if (mexFile != null && mexFile.isAccessible())
			return true;
		mexSaved = false;
		getFlowEditor().setLayoutMode( 1 );
		return false; 
	}
	
    public void parseModelExtension() {
		// Look for and parse the model extension file
		IPath physicalLocation = computeMexPath(file.getFullPath());
        try {
        	SAXBuilder builder = new SAXBuilder();

        	IFile mexFile = file.getWorkspace().getRoot().getFile(physicalLocation);
        	// A missing file surfaces as a ResourceException from getContents and is handled below
        	// by falling back to defaults.
        	Document root = builder.build(mexFile.getContents());

        	// The first content item of the document is taken as the layout root element written
        	// by toXML.
        	Element element = (Element) root.getContent().get(0);

        	Element dNode = element.getChild("Drawing");
        	if (dNode != null) {
        		gridVisible = Boolean.valueOf(dNode.getAttributeValue("gridVisible")).booleanValue();
        		snapOn = Boolean.valueOf(dNode.getAttributeValue("snapOn")).booleanValue();
        	} else {
        		gridVisible = JSFConstants.GRID_VISIBLE;
        		snapOn = JSFConstants.SNAP_ON;
        	}

        	// Children are handled in document order. Non-element content is skipped, and elements
        	// with other names, such as Drawing, are ignored here.
        	for (Iterator iter = element.getContent().iterator(); iter.hasNext();) {
        		Object obj = iter.next();
                if (!(obj instanceof Element))
                    continue;
                // Update model
                Element node = (Element) obj;
                String nodeName = node.getName();
                if (nodeName.equals("JSFFlowResource") )  {
                    updateFlowResource( node );
                } else if (nodeName.equals("JSFFlowNavigationCase")) {
                	updateTransition( node );
                }
        	}
        	// Returning from the try block still runs the finally block, so the viewer is updated
        	// on success too.
        	return;
        } catch (ResourceException e) {
			// Could not find a file called <filename>.mex or there was some other problem
			JSFCore.getDefault().log( new StringBuffer( "Creating mex file: " ).append( physicalLocation.lastSegment()).toString() );
			// Besides logging, the user is told the file could not be found, and the drawing flags
			// fall back to defaults.
			String pattern = Messages.JSFFlowDiagram_error_cant_find_mex;
			String message = Util.format( pattern, physicalLocation.lastSegment() );
    		MessageDialog.openInformation( null, Messages.JSFFlowDiagram_title_cant_find_mex_dialog, message );
			gridVisible = JSFConstants.GRID_VISIBLE;
			snapOn = JSFConstants.SNAP_ON;

		} catch (Exception e) {
			// Parse error when trying to read the <filename>.mex file
			JSFCore.getDefault().log("Unable to parse .mex file");
    		gridVisible = JSFConstants.GRID_VISIBLE;
    		snapOn = JSFConstants.SNAP_ON;

		} finally {
			// Update the editor with the changes
        	GraphicalViewer viewer = (GraphicalViewer) flowEditor.getAdapter(GraphicalViewer.class);
    		viewer.setProperty( ToggleSnapToGridAction.SNAPTOGRID, new Boolean( snapOn ) );
    		viewer.setProperty( "SnapToGrid.isVisible", new Boolean( gridVisible ) );
		}

	}
    
	/**
	 * Example: for /proj/WEB-INF/faces-config.xml, the last segment loses its extension, gains
	 * JSFConstants.modelExtension and a leading dot, and is appended back to /proj/WEB-INF. A name
	 * without an extension just gets the new one added.
	 */
	public static IPath computeMexPath(IPath physicalLocation) {
		// Make the path to the .<filename>.mex from the <filename>.ext
		IPath mexFullPath = physicalLocation;
		IPath mexFilePath = new Path( mexFullPath.lastSegment() );
		mexFilePath = mexFilePath.removeFileExtension().addFileExtension(JSFConstants.modelExtension);
		mexFullPath = mexFullPath.removeLastSegments(1).append( new StringBuffer(".").append(mexFilePath).toString() );
		return mexFullPath;
	}

    private void updateFlowResource( Element node ) {
    	// The path attribute is the resource key; elements whose path matches no current model are
    	// ignored.
    	String path = node.getAttributeValue( "path" );
        JSFFlowResource resource = (JSFFlowResource)getFlowEditor().getFlowSynchronizer().getModel(path);
        if (resource == null) return;
    	try {
    		// location and dimension are "x,y" and "width,height" strings as written by
    		// JSFFlowResource.toXML. Each is applied only when present and non-empty, and
    		// setLocation and setSize also move and resize the resource's graph node.
    		String locAttr = node.getAttributeValue( "location" );
    		if (!Util.isNullOrEmpty( locAttr )) {
    			String[] loc = locAttr.split( "," );
    			resource.setLocation( new Point( Integer.parseInt(loc[0]), Integer.parseInt(loc[1]) ));
    		}
    	} catch( NullPointerException e ) {
    	}
    	try {
    		String dimAttr = node.getAttributeValue( "dimension" ); 
    		if (!Util.isNullOrEmpty( dimAttr )) {
	    		String[] dim = dimAttr.split( "," );
	    		resource.setSize(new Dimension( Integer.parseInt(dim[0]), Integer.parseInt(dim[1]) ));
    		}
    	} catch( NullPointerException e ) {
    	}
    }
    
    public boolean isMexSaved() {
    	return mexSaved;
    }

    public void setMexSaved() {
    	mexSaved = true;
    }

    private void updateTransition( Element node ) {
    	// The id is the comma-joined key from JSFFlowNavigationCase.getKey, so a case is found
    	// only if its source, target, outcome and action all still match.
    	String id = node.getAttributeValue( "id" );
    	JSFFlowNavigationCase navCase = (JSFFlowNavigationCase)getFlowEditor().getFlowSynchronizer().getModel( id );
    	if (navCase == null) return;
    	Integer routingType;
    	try {
			// A missing or non-numeric routingType throws NumberFormatException, as new
			// Integer(null) does too, and falls back to orthogonal routing.
			routingType = new Integer( node.getAttributeValue( "routingType" ) ); 
    	} catch( NumberFormatException e ) {
    		routingType = new Integer( JSFFlowNavigationCase.ORTHOGONAL_ROUTING );
    	}
    	if (routingType.intValue() == JSFFlowNavigationCase.MANUAL_ROUTING) {
    		Element bpNode = node.getChild( "Bendpoints" );
    		// Without a Bendpoints child the method returns before setRoutingType, so the case
    		// keeps its current routing type; the same holds for AutomaticBendpoints below.
    		if (bpNode == null) return;
    		navCase.setTouched( true );
    		for (Iterator iter = bpNode.getContent().iterator(); iter.hasNext();) {
    			Object tNode = iter.next();
                if (!(tNode instanceof Element))
                    continue;
                Element pointNode = (Element) tNode;
                String[] location = pointNode.getAttributeValue( "location" ).split( "," );
                AbsoluteBendpoint point = new AbsoluteBendpoint( 
                		Integer.parseInt( location[0] ),
                		Integer.parseInt( location[1] ) );
                // Index -1 appends, so bendpoints keep their document order; each insert fires a
                // BENDPOINT change.
                navCase.insertBendpoint( -1, point );
    		}
    	} else {
    		Element bpNode = node.getChild( "AutomaticBendpoints" );
    		if (bpNode == null)
    			return;
    		YList pointList = new YList();
    		for (Iterator iter = bpNode.getContent().iterator(); iter.hasNext();) {
    			Object tNode = iter.next();
                if (!(tNode instanceof Element))
                    continue;
                Element pointNode = (Element) tNode;
                String location = pointNode.getAttributeValue( "location" );
                String[] coord = location.split( "," );
                YPoint point = new YPoint(
                		Integer.parseInt(coord[0]),
                		Integer.parseInt(coord[1]));
                pointList.add(point);
            }
    		// The points are only stored here; restoreAutRoutingData later applies them to the
    		// edge in the layout graph.
    		navCase.setAutoPath( pointList );
    	}
    	navCase.setRoutingType( routingType );
    }
}
