package com.privavik.eclipse.struts.editor.modeler.model;

import com.privavik.eclipse.modeling.core.ModelerImages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.jdom.Element;

import y.base.Node;

/**
 * A node in the Struts Configuration Editor model
 */

public class StrutsActivity extends StrutsFlowElement
{

    // Images for the different node types
    private static final Image JSP_IMAGE =
        ModelerImages.getImageDescriptor(ModelerImages.PALETTE_JSP_ICON24).createImage();
    private static final Image XML_IMAGE =
        ModelerImages.getImageDescriptor(ModelerImages.PALETTE_XML_ICON24).createImage();

    private static final Image HTML_IMAGE =
        ModelerImages.getImageDescriptor(ModelerImages.PALETTE_HTML_ICON24).createImage();

    // Property ID to use when the activity's location is updated.
    public static final String LOCATION = "location";

    // Property ID to use when the activity's size is updated.
    public static final String SIZE = "size";

    // Property ID to use when the activity's bounds is updated.
    public static final String BOUNDS = "bounds";

    // Property ID to use when the activity is highlighted.
    public static final String HIGHLIGHTED = "highlighted";

    // Property ID to use when the activity is unhighlighted.
    public static final String UNHIGHLIGHTED = "unhighlighted";

    // Property ID to use when the activity is missing from the original source
    public static final String MISSING = "missing";

    // Property ID to use when the activity's node type is changed
    public static final String NODE_TYPE = "nodeType";

    /*
     * Links to other nodes
     */
    protected List inputs = new ArrayList();
    protected List outputs = new ArrayList();

    /**
     * iPath is set only by setPath, so getTitle needs setPath to have run. The no-arg constructor
     * leaves iPath null.
     */
    private String path = "SActivity"; // path as represented in the source

    private Path iPath; // IPath version of the node's path

    // Full path of this element's IFile, if it has one
    private IPath fullPath;

    private String name; // name as represented in the source

    private String type; // type as represented in the source

    private StrutsConfigDiagram configDiagram; // configDiagram model that contains the node
    
    private ActionConfig actionConfig;  // The ActionConfig representing this element
    
    /**
     * Node types are 0 other page, 1 html, 2 jsp, 3 xml, 4 action, 5 action forward, 6 global
     * forward and 7 error.
     */
    private int nodeType; // type of node
    private boolean missingFromSource = false; // is this node missing from
    // the source?
    private boolean removed = false; // has this node been removed from the
    // graph?

    private Point location; // location of the left corner of this node's
    // rectangle.

    private Dimension size; // size of this node's rectangle.

    private Rectangle autoLayoutConstraints; // bounds used when this has been
    // auto sized

    private List children = new ArrayList(2); // label and details

    public boolean processedAsSource = false; // Has this node been
    // processed as a source node?

    public int synchPass;

    public Node node;

    private StrutsLabel label;

    private StrutsDetails details;

    public static final String ID_NAME = "Name";

    public static final String ID_PATH = "Path";

    public static final String ID_TYPE = "Type";

    public StrutsActivity()
    {
        super();
    }

    public StrutsActivity(String path, int nodeType, StrutsConfigDiagram parent)
    {
        super();
        // setPath must run before the node type is derived, because getNodeTypeFromExtension reads
        // path.
        this.setPath(path);

        // -1 means the node type is derived from the path's extension
        if (nodeType == -1)
        {
            this.nodeType = getNodeTypeFromExtension();
        }
        else
        {
            this.nodeType = nodeType;
        }

        this.configDiagram = parent;
        label = new StrutsLabel(this);
        children.add(label);
        details = new StrutsDetails(this);
        children.add(details);
        // The parent must be non-null. Each activity creates and keeps its own node in the
        // parent's graph.
        node = parent.graph.createNode();
    }

    public StrutsLabel getLabel()
    {
        return label;
    }

    public StrutsDetails getDetails()
    {
        return details;
    }

    public List getModelChildren()
    { return children;  }

    public void setFullPath(IPath path)
    {
        fullPath = path;
    }

    public IPath getFullPath()
    {
        return fullPath;
    }

    public void setLocation(int x, int y)
    {
        this.location = new Point(x, y);
        firePropertyChange(LOCATION, null, location);
    }

    /**
     * The passed Point is kept as is. Every location event reports null as the old value.
     */
    public void setLocation(Point p)
    {
        location = p;
        firePropertyChange(LOCATION, null, location);
    }

    public void setSize(Dimension dim)
    {
        size = dim;
        firePropertyChange(SIZE, null, size);
    }

    public void setSize(int width, int height)
    {
        size = new Dimension(width, height);
        firePropertyChange(SIZE, null, size);
    }

    /**
     * The location and size are copied out of the rectangle, but the event carries the rectangle
     * itself.
     */
    public void setBounds(Rectangle constraint)
    {
        location = new Point(constraint.x, constraint.y);
        size = new Dimension(constraint.width, constraint.height);
        firePropertyChange(BOUNDS, null, constraint);
    }

    /**
     * Unlike the other setters, this fires no property change. It also keeps the passed objects
     * rather than copying them.
     */
    public void setBounds(Point loc, Dimension size)
    {
        location = loc;
        this.size = size;
    }

    public boolean getMissingFromSource()
    {
        return missingFromSource;
    }

    public StrutsConfigDiagram getConfigDiagram()
    {
        return configDiagram;
    }

    public void setRemoved(boolean removed)
    {
        this.removed = removed; //sets elements removed status;
    }

    public void setAutoLayoutConstraints(Rectangle constraints)
    {
        autoLayoutConstraints = constraints;
    }

    public Rectangle getAutoLayoutCostraints()
    {
        return autoLayoutConstraints;
    }

    public void setActionConfig(ActionConfig config)
    {
        actionConfig = config;
    }

    public ActionConfig getActionConfig()
    {
        return actionConfig;
    }

    /**
     * Only outgoing transitions are reset. Incoming ones are reset by their own source nodes.
     */
    public void resetRouting()
    {
        Iterator iter = getOutgoingTransitions().iterator();
        while (iter.hasNext())
        {
            StrutsTransition trans = (StrutsTransition) iter.next();
            trans.resetRouting();
        }
    }

    public boolean isRemoved()
    {
        return removed;
    }

    /**
     * Return the size of this node's rectangle
     */
    public Dimension getSize()
    {
        return size;
    }

    /**
     * Returns the location of this node's Rectangle
     * 
     * @return the location
     */
    public Point getLocation()
    {
        return location;
    }

    public String getPath()
    {
        // action (4) and action forward (5) paths are mapped to web app paths
        if (((nodeType == 4) || (nodeType == 5)) && (!getMissingFromSource()))
        {
            return configDiagram.getStrutsConfigEditor().getStrutsProject().actionPath2WebAppPath(path);
        }
        else
        {
            return path;
        }
    }

    /**
     * Returns the title used as a label for this node. Typically a node's title
     * should be its' file name without path information.
     * 
     * @return The title of the node.
     */
    public String getTitle()
    {
        // 6: global forward
        if (this.nodeType != 6)
        {
            return this.iPath.lastSegment();
        }
        else
        {
            return this.getGlobalForwardPath(this.path);
        }

    }

    /**
     * Splits at the first ';' only and keeps the part before it: "success;/a.jsp" gives "success".
     * A string without ';' is returned whole.
     */
    public String getGlobalForwardPath(String inPath)
    {
        String[] outPath = inPath.split(";", 2);

        return outPath[0];
    }

    /**
     * Returns the detail information used as a label for this node.
     * 
     * @return The details string.
     */
    public String getDetailString()
    {
        String detail = "";

        switch (nodeType)
        {
        case 4: // action
            detail = "name: ";
            if (this.name != null)
            { // do not append "null"
                detail += this.name;
            }
            detail += "\npath: " + this.path;
            detail += "\ntype: " + this.type;
            break;

        case 6: // global forward
            detail = "name: " + this.getGlobalForwardPath(this.path);
            detail += "\npath: ";
            if (this.name != null)
            {
                detail += this.name;
            }
            break;

        case 5: // action forward
            detail = "path: " + this.path;
            break;
        default:
            detail = "url: " + this.path;
        }

        return detail;
    }

    public String getClippedDetailString()
    {
        String dString = getDetailString();
        // Keeps only the first 20 characters: "name: login\npath: /login" (24 chars) becomes
        // "name: login\npath: /l".
        if (dString.length() > 20) return dString.substring(0, 20);
        else return dString;
    }

    public void setPath(String path)
    {
        this.path = path;
        // iPath is rebuilt on every change so the title follows the path: "/pages/index.jsp" gives
        // the title "index.jsp".
        iPath = new Path(path);
        firePropertyChange(ID_PATH, null, path);
    }

    public void setType(String type)
    {
        this.type = type;
        firePropertyChange(ID_TYPE, null, type);
    }

    public void setName(String name)
    {
        this.name = name;
        firePropertyChange(ID_NAME, null, name);
    }

    public void setMissingFromSource(boolean missing)
    {
        missingFromSource = missing;
        firePropertyChange(MISSING, null, new Boolean(missing));
    }

    public void setNodeType(int nodeType)
    {
        this.nodeType = nodeType;
        firePropertyChange(NODE_TYPE, null, new Integer(nodeType));
    }

    public String getType()
    {
        return type;
    }

    public IFile getFile()
    {
        return configDiagram.getFile();
    }

    /**
     * Adds an input connection to this node.
     */
    public void addInput(StrutsTransition transition)
    {
        // Duplicates are allowed. An event is fired on every call.
        inputs.add(transition);
        fireStructureChange("inputs", transition);
    }

    /**
     * Adds an output connection from this node.
     */
    public void addOutput(StrutsTransition transition)
    {
        outputs.add(transition);
        fireStructureChange("outputs", transition);
    }

    /**
     * Removes an input connection from this node.
     */
    public void removeInput(StrutsTransition transition)
    {
        // Removes one matching entry. The event fires even when the transition was not present.
        inputs.remove(transition);
        fireStructureChange("inputs", transition);
    }

    /**
     * Removes an output connection from this node.
     */
    public void removeOutput(StrutsTransition transition)
    {
        outputs.remove(transition);
        fireStructureChange("outputs", transition);
    }

    public List getIncomingTransitions()
    {
        return inputs;
    }

    public List getOutgoingTransitions()
    {
        return outputs;
    }

    public int getNodeType()
    {
        return nodeType;
    }

    private int getNodeTypeFromExtension()
    {
        // The suffixes are matched without a dot, so any path ending in these letters matches.
        // Only all-lower or all-upper case is recognized: "page.Jsp" falls through to 0. Error
        // type needs an exact match of the whole path.
        if (this.path.endsWith("do") || this.path.endsWith("DO"))
        {
            return 4; // action
        }

        if (this.path.endsWith("html")
                || this.path.endsWith("HTML")
                || this.path.endsWith("htm")
                || this.path.endsWith("HTM"))
        {
            return 1; // html
        }

        else if (this.path.endsWith("jsp") || this.path.endsWith("JSP"))
        {
            return 2; // jsp
        }

        else if (this.path.endsWith("xml") || this.path.endsWith("XML"))
        {
            return 3; // xml
        }

        else if (this.path.endsWith("<global>"))
            return 6; // global forward
        else if (this.path.equals(StrutsConstants.errorString))
        {
            return 7; // error
        }

        else
        {
            return 0; // other page
        }
    }

    /**
     * Returns the icon associated with this activity
     * 
     * @return the icon for this node
     */
    public Image getIcon()
    {
        // jsp, html and xml use the class-level images, created once when the class loads. The
        // other types are looked up from the plugin on each call.
        switch (nodeType)
        {
        case 4: // action
            return StrutsPlugin.getDefault().getImage(StrutsPlugin.FLOW_ACTION_IMAGE);

        case 5: // action forward
            return StrutsPlugin.getDefault().getImage(StrutsPlugin.FLOW_ACTION_FORWARD_IMAGE);

        case 6: // global forward
            return StrutsPlugin.getDefault().getImage(StrutsPlugin.FLOW_FORWARD_IMAGE);

        case 7: // error
            return StrutsPlugin.getDefault().getImage(StrutsPlugin.FLOW_ERROR_IMAGE);

        case 2: // jsp
            return JSP_IMAGE;

        case 1: // html
            return HTML_IMAGE;

        case 3: // xml
            return XML_IMAGE;

        default:
            return StrutsPlugin.getDefault().getImage(StrutsPlugin.FLOW_WEB_IMAGE);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // property description code
    ///////////////////////////////////////////////////////////////////////

    private static final IPropertyDescriptor descriptors[] = { new TextPropertyDescriptor(
            ID_PATH,
            "Path"), new TextPropertyDescriptor(ID_TYPE, "Type") };

    public Object getEditableValue()
    {
        return this;
    }

    public IPropertyDescriptor[] getPropertyDescriptors()
    {
        return descriptors;
    }

    /**
     * Returns the raw path, not the mapped value from getPath.
     */
    public Object getPropertyValue(Object id)
    {
        if (id.equals(ID_PATH))
            return path;
        if (id.equals(ID_TYPE))
            return type;
        return null;
    }

    public boolean isPropertySet(Object id)
    {
        return false;
    }

    public void resetPropertyValue(Object id)
    {
    }

    /**
     * Values are ignored, so the descriptors only display the path and type.
     */
    public void setPropertyValue(Object id, Object value)
    {
    }

    public void highlight()
    {
        firePropertyChange(HIGHLIGHTED, null, null);
    }

    public void unhighlight()
    {
        firePropertyChange(UNHIGHLIGHTED, null, null);
    }

    /**
     * Creates a JDOM element representing the activity. This element will have
     * the name "StrutsActivity" and have the following attributes: path,
     * location (optional), dimension (optional)
     * 
     * @return a new JDOM element representing the activity
     */
    protected Element toXML()
    {
        Element node = new Element("StrutsActivity");

        // getPath is used here, so actions and action forwards present in the source are saved
        // with their mapped web app path.
        node.setAttribute("path", getPath());

        if (location != null)
        {
            // Written as "x,y": a location of (10,20) becomes "10,20". The attribute is omitted
            // when location is null.
            String write = location.x + "," + location.y;
            node.setAttribute("location", write);
        }

        if (size != null)
        {
            String write = size.width + "," + size.height;
            node.setAttribute("dimension", write);
        }
        return node;
    }


    private ForwardConfig forwardConfig; // The global ForwardConfig of a global forward node

    public void setForwardConfig(ForwardConfig config)
    {
        forwardConfig = config;
    }

    public ForwardConfig getForwardConfig()
    {
        return forwardConfig;
    }
}
