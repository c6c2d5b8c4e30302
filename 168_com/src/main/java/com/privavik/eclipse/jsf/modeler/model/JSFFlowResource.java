/*
 * Represents one page or other resource in the flow diagram, backed by a node in the diagram's
 * yFiles graph. Its location and size are held both in fields and on that node, so layouts and the
 * editor see the same bounds, and each setter fires a property event. It keeps lists of incoming
 * and outgoing JSFFlowNavigationCase objects, which those cases maintain through addInput,
 * addOutput and the remove methods, along with the navigation rules tied to it. toXML writes path,
 * location and dimension attributes that JSFFlowDiagram reads back.
 */
package com.privavik.eclipse.jsf.modeler.model;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.modeling.core.ModelerImages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.jdom.Element;

import y.base.Node;
import y.layout.DefaultLayoutGraph;

public class JSFFlowResource extends JSFBasicModel {

    /**
     * Created once when the class loads and shared by all instances.
     */
    private static final Image JSP_IMAGE = ModelerImages
        .getImageDescriptor(ModelerImages.PALETTE_JSP_ICON24).createImage();
    private static final Image XML_IMAGE = ModelerImages
        .getImageDescriptor(ModelerImages.PALETTE_XML_ICON24).createImage();
    private static final Image HTML_IMAGE = ModelerImages
        .getImageDescriptor(ModelerImages.PALETTE_HTML_ICON24).createImage();

    public static final int OTHER_RESOURCE = 0;
    public static final int JSP_RESOURCE = 1;
    
    public static final String LOCATION = "location";

    public static final String SIZE = "size";

    public static final String RESET_SIZE = "reset size";

    private String path;
    private JSFFlowDiagram diagram;

    protected List inputs = new ArrayList();

    protected List outputs = new ArrayList();

    private List xmlNavigationRules = new ArrayList();

    protected Point location;

    protected Dimension size;

    private Node yNode;

    private int resourceType;

    /**
     * Leaves diagram and node null, so setLocation, setSize and setBounds need the two-argument
     * constructor.
     */
    public JSFFlowResource() {
    }

    public JSFFlowResource( JSFFlowDiagram diagram, String path ) {
    	this.diagram = diagram;
    	this.path = path;
        // Each resource creates its own node in the diagram graph, which navigation cases later
        // join with edges.
        yNode = diagram.getGraph().createNode();
    }

	public Node getNode() {
		return yNode;
	}
	
	public String getPath() {
    	return path;
    }

    public JSFFlowDiagram getDiagram() {
    	return diagram;
    }

    public Image getIcon() {
        String extension;
        try {
            // The extension is the text after the last dot, lower-cased, so page.JSP gives jsp; a
            // path with no dot uses the whole path. A null path falls through to the other icon.
            int index = path.lastIndexOf(".");
            extension = path.substring(index + 1).toLowerCase();
            if (extension.equals("jsp")) {
                return JSP_IMAGE;
            } else if (extension.equals("xml")) {
                return XML_IMAGE;
            } else if (extension.equals("html") | extension.equals("htm")) {
                return HTML_IMAGE;
            }
        } catch (StringIndexOutOfBoundsException e) {
        } catch (NullPointerException e) {
        }
        return JSFImages.getImage( JSFImages.FLOW_OTHER_ICON );
    }

    /**
     * Add input.
     * 
     * @param relationship Flow relationship.
     */
    public void addInput(JSFFlowNavigationCase relationship) {
        inputs.add(relationship);
        fireStructureChange("inputs", relationship);
    }

    /**
     * Add output.
     * 
     * @param relationship Flow relationship.
     */
    public void addOutput(JSFFlowNavigationCase relationship) {
        outputs.add(relationship);
        fireStructureChange("outputs", relationship);
    }

    /**
     * Remove input.
     * 
     * @param relationship Flow relationship.
     */
    public void removeInput(JSFFlowNavigationCase relationship) {
        // Fires the structure change even when the case was not in the list.
        inputs.remove(relationship);
        fireStructureChange("inputs", relationship);
    }

    /**
     * Remove output.
     * 
     * @param relationship Flow relationship.
     */
    public void removeOutput(JSFFlowNavigationCase relationship) {
        outputs.remove(relationship);
        fireStructureChange("outputs", relationship);
    }

    /**
     * Returns the inputs value.
     * 
     * @return Returns the inputs.
     */
    public List getIncomingTransitions() {
        return inputs;
    }

    /**
     * Return outputs.
     * 
     * @return Returns the outputs.
     */
    public List getOutgoingTransitions() {
        return outputs;
    }

    public void setLocation(Point p) {
        this.location = p;
    	// The node in the layout graph is moved too, so later layouts start from this position.
    	diagram.getGraph().setLocation( yNode, this.location.x, this.location.y );
        firePropertyChange(LOCATION, null, this.location);
    }

    public Point getLocation() {
        return location;
    }

    public void setSize(Dimension dim) {
        size = dim;
    	diagram.getGraph().setSize( yNode, size.width, size.height );
        firePropertyChange(SIZE, null, size);
    }

    public Dimension getSize() {
        return size;
    }

    public void setBounds(Rectangle constraint) {
    	DefaultLayoutGraph yGraph = diagram.getGraph();
        // Unlike setLocation, this new location fires no LOCATION event.
        location = new Point(constraint.x, constraint.y);
        yGraph.setLocation( yNode, constraint.x, constraint.y );
        size = new Dimension(constraint.width, constraint.height);
        // A width of -1 signals a size reset: the field still holds the -1 dimension, but the
        // graph node keeps its old size and listeners get RESET_SIZE. Otherwise listeners receive
        // the whole rectangle as the new value.
        if (size.width == -1) {
            firePropertyChange(RESET_SIZE, null, null);
        } else {
        	yGraph.setSize( yNode, constraint.width, constraint.height );
            firePropertyChange(SIZE, null, constraint);
        }
    }

    public void highlight() {
        firePropertyChange("highlighted", null, null);
    }

    public void unhighlight() {
        firePropertyChange("unhighlighted", null, null);
    }

	public Element toXML() {
        Element node = new Element("JSFFlowResource");

        node.setAttribute("path", getPath() );
        // Save location information
        String write = null;

        // Location and dimension are written only when set, as "x,y" and "width,height"; the size
        // goes under the dimension attribute, not under SIZE.
        if (location != null) {
            write = location.x + "," + location.y;
            node.setAttribute(LOCATION, write);
        }

        if (size != null) {
            write = size.width + "," + size.height;
            node.setAttribute("dimension", write);
        }
            
        return node;
	}

	public void clearXMLNavigationRules() {
		xmlNavigationRules.clear();
	}
	
	public void addXMLNavigationRule( XMLNavigationRule navRule ) {
		// Duplicates, judged by equals, are added only once.
		if (!xmlNavigationRules.contains( navRule ))
			xmlNavigationRules.add( navRule );
	}

	public List getXMLNavigationRules() {
		return xmlNavigationRules;
	}
	
	public XMLNavigationRule getLastNavigationRule() {
		// Returns the most recently added rule, or null when there are none.
		if (xmlNavigationRules.size() > 0) {
			return (XMLNavigationRule)xmlNavigationRules.get( xmlNavigationRules.size() - 1 );
		}
		return null;
	}
	
	public void setResourceType(int type) {
	    this.resourceType = type;
	}
	
	public int getResourceType() {
	    return resourceType;
	}
}
