/*
 * Models a foreign-key link between two table nodes in an ER diagram, built from a relationship
 * descriptor or from a saved XML element, together with its drawing state of bendpoints and
 * routing type. Construction resolves the foreign-key (source) and primary-key (target) tables,
 * matches column names to column objects, registers itself on both table nodes and creates a graph
 * edge between them. If either table cannot be resolved, construction stops early, and
 * disconnect/reconnect then do nothing. Bendpoint and routing changes fire property-change events,
 * and toXML writes the same Details/Drawing layout that the XML constructor and updateDrawingInfo
 * read back.
 */
package com.privavik.eclipse.erdesigner.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.jdom.Element;

import y.base.Edge;
import y.base.YList;

public class ERRelationship extends ERBasicModel {
	
	/** ID for bendpoint property issued by the source model. */
	public static final String BENDPOINT = "bendpoint"; //$NON-NLS-1$

	/** ID for routing property issued by the source model. */
	public static final String ID_ROUTING = "routing"; //$NON-NLS-1$
	
	/**
	 * Routing codes stored in routingType; a new instance starts at 0, the Manhattan value, until
	 * setRoutingType changes it.
	 */
	public static int MANHATTAN_ROUTING = 0;
	public static int MANUAL_ROUTING = 1;

	/** List of absolute bendpoints */
	private List bendpoints = new ArrayList();

	private int routingType;
	/**
	 * True once bendpoints were loaded from XML or set by the caller; toXML writes the bendpoint
	 * list only when this is set, and resetRouting clears it.
	 */
	private boolean touched;

	private String pkTable;
	private String fkTable;
	/**
	 * The raw column names are kept so toXML can write them back, while pkColumns/fkColumns hold
	 * the matching column objects used by getLabel and getSourceDecoration.
	 */
	private List pkColumnNames;
	private List fkColumnNames;
	
	/**
	 * source is the table holding the foreign key and target the referenced primary-key table, as
	 * the XML constructor shows by looking up fkTable and pkTable.
	 */
	private ERTableNode source;
	private ERTableNode target;
	
	private String name;
	private ArrayList pkColumns = new ArrayList();
	private ArrayList fkColumns = new ArrayList();
	
	public Edge edge;
	private YList autoPath;
	
	public ERRelationship(ERDiagram.Relationship temp, HashMap relationshipMap) {
		
		if (!createRelationshipFromMap(temp))
			return;
				
		// The map is keyed the same way getRelationshipKey builds keys; a missing entry yields
		// null, which updateDrawingInfo ignores, leaving default routing and no bendpoints.
		String key = getRelationshipKey(fkTable, this.name);
		Element relationshipNode = (Element) relationshipMap.get(key);
		updateDrawingInfo(relationshipNode);
	}
	
	public ERRelationship(ERDiagram.Relationship temp, ERRelationship oldRelationship) {

		if (!createRelationshipFromMap(temp))
			return;

		if (oldRelationship != null) {
			// The old relationship's list object is shared, not copied, so later bendpoint edits
			// on either instance show in both; touched is not carried over.
			this.bendpoints = oldRelationship.bendpoints;
			setRoutingType(oldRelationship.routingType);
		}
	}
	
	private boolean createRelationshipFromMap(ERDiagram.Relationship temp) {
		
		this.name = temp.name;
		pkTable = temp.getPKTable();
		fkTable = temp.getFKTable();
		
		source = temp.getSourceNode();
		target = temp.getTargetNode();
		// This can occur if the relationship is cloned, but this table does not exist in the 
		// current diagram
		if (source == null || target == null)
			return false;
		
		pkColumnNames = temp.getPKColumns();
		fkColumnNames = temp.getFKColumns();
		// Column objects are resolved against the table that owns them: primary-key names on the
		// target, foreign-key names on the source.
		pkColumns = target.getERColumns(pkColumnNames);
		fkColumns = source.getERColumns(fkColumnNames);

		source.addOutput(this);
		target.addInput(this);
		
		edge = source.getDiagram().graph.createEdge(source.node, target.node);
		source.getDiagram().edgeMap.setBool(edge, true);
		
		return true;
	}
	
	public ERRelationship(Element relationshipNode, ERDiagram diagram) {
		
		this.name = relationshipNode.getAttributeValue("name"); //$NON-NLS-1$
		
		Element detailsNode = relationshipNode.getChild("Details"); //$NON-NLS-1$
		
		pkTable = detailsNode.getAttributeValue("primary_table"); //$NON-NLS-1$
		fkTable = detailsNode.getAttributeValue("foreign_table"); //$NON-NLS-1$
		source = diagram.getTableNode(fkTable);
		target = diagram.getTableNode(pkTable);
		
		if (source == null || target == null) {
			System.err.println("Relationship table not found in current schema"); //$NON-NLS-1$
			return;
		}
		
		pkColumnNames = new ArrayList();
	    Element primaryKeys = detailsNode.getChild("PrimaryKeys"); //$NON-NLS-1$
		// Only ColumnName elements are collected; text and whitespace content between them is
		// skipped by the instanceof test.
		Iterator iter = primaryKeys.getContent().iterator();
		while (iter.hasNext()) {
			Object node = iter.next();
			if (!(node instanceof Element))
				continue;
			if (((Element) node).getName().equals("ColumnName")) //$NON-NLS-1$
				pkColumnNames.add(((Element) node).getAttributeValue("name"));	 //$NON-NLS-1$
		}
		
		fkColumnNames = new ArrayList();
	    Element foreignKeys = detailsNode.getChild("ForeignKeys"); //$NON-NLS-1$
		iter = foreignKeys.getContent().iterator();
		while (iter.hasNext()) {
			Object node = iter.next();
			if (!(node instanceof Element))
				continue;
			if (((Element) node).getName().equals("ColumnName")) //$NON-NLS-1$
				fkColumnNames.add(((Element) node).getAttributeValue("name"));	 //$NON-NLS-1$
		}
		
		pkColumns = target.getERColumns(pkColumnNames);
		fkColumns = source.getERColumns(fkColumnNames);

		source.addOutput(this);
		target.addInput(this);
		
		edge = source.getDiagram().graph.createEdge(source.node, target.node);
		source.getDiagram().edgeMap.setBool(edge, true);
		
		// Runs after the edge exists so the loaded bendpoints and routing apply to a fully
		// connected relationship.
		updateDrawingInfo(relationshipNode);
	}

	public String getName() {
		return name;
	}
	
	public ERTableNode getSource() {
		return source;
	}

	public ERTableNode getTarget() {
		return target;
	}	
	
	public String getFKTable() {
		return fkTable;
	}
	
	public void disconnect() {
		if (source == null || target == null)
			return;
		// disconnect and reconnect are a pair; the same Edge object is removed and later
		// reinserted, so edge must not be replaced in between.
		source.removeOutput(this);
		target.removeInput(this);
		source.getDiagram().graph.removeEdge(this.edge);		
	}
	
	public void reconnect() {
		if (source == null || target == null)
			return;
		source.addOutput(this);
		target.addInput(this);
		source.getDiagram().graph.reInsertEdge(this.edge);		
	}
	
	public Edge getEdge() {
		return this.edge;
	}
	
	
	/**
	 * Builds "pkCols=fkCols" by prefixing each name with a comma and dropping the first character.
	 * For example, primary columns ID and CODE with foreign column ORDER_ID give
	 * "ID,CODE=ORDER_ID", and two empty lists give "=".
	 */
	public String getLabel() {
		String label1 = ""; //$NON-NLS-1$
		String label2 = ""; //$NON-NLS-1$
		
		Iterator iter = pkColumns.iterator();
		while (iter.hasNext()) 
			label1 = label1 + ","+ ((ERColumn) iter.next()).getName(); //$NON-NLS-1$
		iter = fkColumns.iterator();
		while (iter.hasNext()) 
			label2 = label2 + ","+ ((ERColumn) iter.next()).getName(); //$NON-NLS-1$
		
		String label;
		if (label1.length() > 1)
			label = label1.substring(1);
		else
			label = label1;
		label += "="; //$NON-NLS-1$
		if (label2.length() > 1)
			label += label2.substring(1);
		else
			label += label2;
		return label;
		
	}

	/**
	 * Folds the unique and required flags over every foreign-key column with OR: unique and
	 * required returns 2, unique only 3, required only 1, neither 4. An empty foreign-key list
	 * returns 4.
	 */
	public int getSourceDecoration() {
		boolean fkUnique  = false;
		boolean fkRequired = false;
		Iterator iter = fkColumns.iterator();
		while (iter.hasNext()) {
			ERColumn column = (ERColumn) iter.next();
			fkUnique |= column.isUnique();
			fkRequired |= column.isRequired();
		}
		if (fkUnique)
			if (fkRequired)
				return 2;
			else
				return 3;
		else
			if (fkRequired)
				return 1;
			else
				return 4;
	}

	/**
     * Sets the bendpoint at the given index.
     *
     * @param index
     * @param bendPoint
     */
    public void setBendpoint(int index, ERDBendpoint bendPoint) 
    {
        this.bendpoints.set(index, bendPoint);
        firePropertyChange(BENDPOINT,null, null);
    }
    
    /**
     * Inserts a bendpoint at the given index.
     *
     * @param index The location for the new bendpoint. Use -1 to add the point at the end
     * @param bendPoint
     */
    public void insertBendpoint(int index, ERDBendpoint bendPoint) 
    {
        // Any negative index appends, so -1 adds at the end; an index past the list size throws
        // from the list.
        if (index >= 0) {
        	this.bendpoints.add(index, bendPoint);    
        } else {
        	this.bendpoints.add(bendPoint);
        }
            
        firePropertyChange(BENDPOINT,null, null);
    }

    /**
     * Sets the bendpoint at the given index.
     *
     * @param index
     * @param bendPoint
     */
    public void setBendpoint(int index, AbsoluteBendpoint bendPoint) 
    {
        this.bendpoints.set(index, bendPoint);
        firePropertyChange(BENDPOINT,null, null);
    }
    
    /**
     * Inserts a bendpoint at the given index.
     *
     * @param index The location for the new bendpoint. Use -1 to add the point at the end
     * @param bendPoint
     */
    public void insertBendpoint(int index, AbsoluteBendpoint bendPoint) 
    {
        if (index >= 0) {
        	this.bendpoints.add(index, bendPoint);    
        } else {
        	this.bendpoints.add(bendPoint);
        }
            
        firePropertyChange(BENDPOINT,null, null);
    }
    
    /**
     * Removes the bendpoint from the given index.
     *
     * @param index
     */
    public void removeBendpoint(int index) 
    {
        this.bendpoints.remove(index);
        firePropertyChange(BENDPOINT,null, null);
    }
	/**
     * Returns the list of bendpoints for this source
     *
     * @return List of bendpoints
     */
    public List getBendpoints() 
    {
        return this.bendpoints;
    }

    /**
     * Returns the routing type
     *
     * @return type
     */
    public int getRoutingType() 
    {
        return this.routingType;
    }

	public boolean getTouched() {
		return touched;
	}

	public void setTouched(boolean value) {
		this.touched = value;
	}
    /**
     * Sets the bendpoints for this source
     *
     * @param bendpoints  List of bendpoints
     */
    public void setBendpoints(List bendpoints)     
    {
    	this.bendpoints = bendpoints;
        firePropertyChange(BENDPOINT,null, null);
    }

    /**
     * Clears the list in place, so a list shared with another relationship is emptied there too.
     * Only the routing event is fired here, not a bendpoint event.
     */
    public void resetRouting()
    {
        setRoutingType(MANHATTAN_ROUTING);
        touched = false;
        bendpoints.clear();
    }
    
    /**
     * Sets the routing type
     *
     * @param type  Routing type
     */
    public void setRoutingType(int type)     
    {
        // The old and new values are passed boxed so listeners can compare them; the event is
        // fired even when the type does not change.
        Integer oldType = new Integer(this.routingType);
        this.routingType = type;
        firePropertyChange(ID_ROUTING, oldType, new Integer(routingType));
    }
    
    public void setAutoPath(YList autoPath) {
		this.autoPath = autoPath; 
	}

	public YList getAutoPath() {
		return autoPath;
	}
	
	
	protected Element toXML() {
		Element node = new Element("Relationship"); //$NON-NLS-1$
		if (this.name != null)
			node.setAttribute("name", this.name); //$NON-NLS-1$
		Element relnNode = new Element("Details"); //$NON-NLS-1$
		node.addContent(relnNode);
		relnNode.setAttribute("primary_table", pkTable); //$NON-NLS-1$
		relnNode.setAttribute("foreign_table", fkTable); //$NON-NLS-1$
		Element pkColumnsNode = new Element("PrimaryKeys"); //$NON-NLS-1$
		relnNode.addContent(pkColumnsNode);
		Iterator iter = pkColumnNames.iterator();
		while (iter.hasNext()) {
			String pkColumn = (String) iter.next();
			Element column = new Element("ColumnName"); //$NON-NLS-1$
			column.setAttribute("name", pkColumn); //$NON-NLS-1$
			pkColumnsNode.addContent(column);
		}
		Element fkColumnsNode = new Element("ForeignKeys"); //$NON-NLS-1$
		relnNode.addContent(fkColumnsNode);
		Iterator iter2 = fkColumnNames.iterator();
		while (iter2.hasNext()) {
			String fkColumn = (String) iter2.next();
			Element column = new Element("ColumnName"); //$NON-NLS-1$
			column.setAttribute("name", fkColumn); //$NON-NLS-1$
			fkColumnsNode.addContent(column);
		}
		
		Element drawingNode = new Element("Drawing");
		node.addContent(drawingNode);
		drawingNode.setAttribute("routingType", Integer.toString(routingType));
		// Untouched relationships write only routingType, and on reload updateDrawingInfo then
		// returns before reading it, leaving the default. Each point is read as an
		// AbsoluteBendpoint and written as "x,y".
		if (this.touched) {
			Element bendpointNode = new Element("Bendpoints");
			drawingNode.addContent(bendpointNode);
			Iterator iter3 = bendpoints.iterator();
			while (iter3.hasNext()) {
				Element pointNode = new Element("Point"); 
				bendpointNode.addContent(pointNode);
				AbsoluteBendpoint bp = (AbsoluteBendpoint) iter3.next();
				Point temp = bp.getLocation();
				pointNode.setAttribute("location", temp.x + "," + temp.y); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} 
		
		return node;
	}
	
	/**
	 * Reads bendpoints only when a Drawing/Bendpoints element exists. Each "x,y" location is split
	 * and parsed, so "120,45" becomes a point at (120, 45) appended through insertBendpoint, which
	 * fires one event per point. A malformed value throws NumberFormatException.
	 */
	private void updateDrawingInfo(Element node) {
		if (node == null)
			return;
		
		Element drawingNode = node.getChild("Drawing");
		if (drawingNode == null)
			return;
		Element bpNode = drawingNode.getChild("Bendpoints");
		if (bpNode == null)
			return;
		touched = true;
		Iterator iter3 = bpNode.getContent().iterator();
		while (iter3.hasNext()) {
			Object tNode = iter3.next();
			if (!(tNode instanceof Element)) continue;
			Element pointNode = (Element) tNode;
			String[] location = pointNode.getAttributeValue("location").split(",");
			AbsoluteBendpoint point = new AbsoluteBendpoint (Integer.parseInt(location[0]), Integer.parseInt(location[1]));
			insertBendpoint(-1, point);
		}
		setRoutingType(Integer.parseInt(drawingNode.getAttributeValue("routingType")));
	}

	public	static	String	getRelationshipKey (
		String	fkTable, String name )
		{
		// Joins the table and relationship names with three backslashes, so "ORDERS" and "FK_CUST"
		// give ORDERS\\\FK_CUST.
		return fkTable + "\\\\\\" + name;
		}

	public	static	String	getRelationshipFromKey(
		String	key )
		{
		// The split pattern is a regex that matches three literal backslashes, so for the key
		// above it returns "FK_CUST", the name part.
		return key.split ( "\\\\\\\\\\\\" ) [ 1 ];
		}
}
