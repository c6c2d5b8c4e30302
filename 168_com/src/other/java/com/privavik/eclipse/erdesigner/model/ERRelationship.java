/*
 * Models one foreign-key link between two table nodes of an ER diagram and keeps it in step with a
 * graph edge and with saved XML. Each constructor resolves the source and target table nodes and
 * maps column names to ERColumn objects. It then registers itself as an output of the source and
 * an input of the target, and creates an edge between their nodes in the diagram graph. Routing
 * type, bendpoints and the touched flag hold the drawn layout, and changes to them fire property
 * events. toXML writes what updateDrawingInfo reads back.
 */
package com.privavik.eclipse.erdesigner.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.jdom.Element;

import y.base.Edge;
import y.base.YList;

public class ERRelationship extends ERBasicModel
{
	/**
	 * Property name fired on each bendpoint change; listeners get null old and new values, so they
	 * must re-read getBendpoints.
	 */
	public static final String BENDPOINT = "bendpoint";
	public static final String ID_ROUTING = "routing";
	/**
	 * Routing codes stored in routingType and written as the routingType attribute; a new instance
	 * starts at 0, which equals MANHATTAN_ROUTING.
	 */
	public static int MANHATTAN_ROUTING = 0;
	public static int MANUAL_ROUTING = 1;

	private List bendpoints = new ArrayList();
	private int routingType;
	/**
	 * Set once bendpoints are loaded from saved XML; toXML writes bendpoints only while it is
	 * true, and resetRouting clears it.
	 */
	private boolean touched;

	private String pkTable;
	private String fkTable;
	private List pkColumnNames;
	private List fkColumnNames;

	private ERTableNode source;
	private ERTableNode target;
	private String name;
	private ArrayList pkColumns = new ArrayList();
	private ArrayList fkColumns = new ArrayList();
	public Edge edge;

	private YList autoPath;

	/**
	 * Builds from a diagram relationship, then restores saved layout from relationshipMap, keyed
	 * by getRelationshipKey(fkTable, name); a missing key gives null and the layout keeps its
	 * defaults. If either end node is missing, the object gets no edge and no layout.
	 */
	public ERRelationship(ERDiagram.Relationship relationship, HashMap relationshipMap)
	{
		if(!createRelationshipFromMap(relationship))
			return;

		String key = getRelationshipKey(fkTable, name);
		Element relationshipNode = (Element)relationshipMap.get(key);

		updateDrawingInfo(relationshipNode);
	}

	/**
	 * Rebuilds a relationship and keeps the routing and bendpoints of oldRelationship; the
	 * bendpoint list is shared by reference, so later edits through either object change both.
	 * touched is not carried over.
	 */
	public ERRelationship(ERDiagram.Relationship relationship, ERRelationship oldRelationship)
	{
		if(!createRelationshipFromMap(relationship))
			return;

		if(oldRelationship != null)
		{
			bendpoints = oldRelationship.bendpoints;
			setRoutingType(oldRelationship.routingType);
		}
	}

	/**
	 * Returns false before any column lookup or graph change when either end node is null, so
	 * callers skip the layout step.
	 */
	private boolean createRelationshipFromMap(ERDiagram.Relationship relationship)
	{
		name = relationship.name;
		pkTable = relationship.getPKTable();
		fkTable = relationship.getFKTable();

		source = relationship.getSourceNode();
		target = relationship.getTargetNode();

		if(source == null || target == null) return false;

		pkColumnNames = relationship.getPKColumns();
		fkColumnNames = relationship.getFKColumns();

		// Primary-key columns come from the target and foreign-key columns from the source,
		// keeping only names each table actually has.
		pkColumns = target.getERColumns(pkColumnNames);
		fkColumns = source.getERColumns(fkColumnNames);

		source.addOutput(this);
		target.addInput(this);

		// disconnect and reconnect later remove and reinsert this same Edge object.
		edge = source.getDiagram().graph.createEdge(source.node, target.node);

		source.getDiagram().edgeMap.setBool(edge, true);

		return true;
	}

	/**
	 * Restores from a saved Relationship element: Details holds both table names and the
	 * PrimaryKeys and ForeignKeys lists of ColumnName elements, and Drawing holds the layout.
	 */
	public ERRelationship(Element relationshipNode, ERDiagram diagram)
	{
		name = relationshipNode.getAttributeValue("name");
		Element detailsNode = relationshipNode.getChild("Details");
		pkTable = detailsNode.getAttributeValue("primary_table");
		fkTable = detailsNode.getAttributeValue("foreign_table");

		// The foreign-key table becomes the source and the primary-key table the target.
		source = diagram.getTableNode(fkTable);
		target = diagram.getTableNode(pkTable);

		// A table of the saved relationship is absent from the diagram, so no columns, node links
		// or edge are created.
		if(source == null || target == null)
		{
			System.err.println("Relationship table not found in current schema"); //$NON-NLS-1$
	 		return;
		}

		pkColumnNames = new ArrayList();
		Element primaryKeys = detailsNode.getChild("PrimaryKeys");
		Iterator iter = primaryKeys.getContent().iterator();

		while(iter.hasNext())
		{
			Object node = iter.next();
			// Element content also holds non-element nodes such as text, so only ColumnName
			// elements are taken.
			if(node instanceof Element)
			{
				if(((Element)node).getName().equals("ColumnName"))
					pkColumnNames.add(((Element)node).getAttributeValue("name"));
			}
		}

		fkColumnNames = new ArrayList();
		Element foreignKeys = detailsNode.getChild("ForeignKeys");
		iter = foreignKeys.getContent().iterator();

		while(iter.hasNext())
		{
			Object node = iter.next();
			if(node instanceof Element)
			{
				if(((Element)node).getName().equals("ColumnName"))
					fkColumnNames.add(((Element)node).getAttributeValue("name"));
			}
		}

		pkColumns = target.getERColumns(pkColumnNames);
		fkColumns = source.getERColumns(fkColumnNames);

		source.addOutput(this);
		target.addInput(this);

		edge = source.getDiagram().graph.createEdge(source.node, target.node);
		source.getDiagram().edgeMap.setBool(edge, true);

		updateDrawingInfo(relationshipNode);
	}

	public String getName()
	{
		return name;
	}

	public ERTableNode getSource()
	{
		return source;
	}

	public ERTableNode getTarget()
	{
		return target;
	}

	public String getFKTable()
	{
		return fkTable;
	}

	/**
	 * Detaches from both table nodes and removes the edge from the graph but keeps the Edge object
	 * for reconnect; does nothing when an end node was never resolved.
	 */
	public void disconnect()
	{
		if(source != null && target != null)
		{
			source.removeOutput(this);
			target.removeInput(this);

			source.getDiagram().graph.removeEdge(edge);
		}
	}

	public void reconnect()
	{
		if(source != null && target != null)
		{
			source.addOutput(this);
			target.addInput(this);

			source.getDiagram().graph.reInsertEdge(edge);
		}
	}

	public Edge getEdge()
	{
		return edge;
	}

	/**
	 * Joins primary-key column names, then "=", then foreign-key names; each loop prefixes a comma
	 * that is stripped afterwards. Example: pk columns ID and CODE with fk column DEPT_ID give
	 * "ID,CODE=DEPT_ID"; with no columns on either side the result is "=".
	 */
	public String getLabel()
	{
		String label1 = "";
		String label2 = "";

		for (Iterator iter = pkColumns.iterator(); iter.hasNext();) 
		{
			label1 += "," + ((ERColumn) iter.next()).getName();
		}
		for (Iterator iter = fkColumns.iterator(); iter.hasNext();) 
		{
			label2 += "," + ((ERColumn)iter.next()).getName();
		}

		String label = label1.length() > 1 ? label1.substring(1) : label1;
		label += "=";
		label += label2.length() > 1 ? label2.substring(1) : label2;
		return label;
	}

	/**
	 * Any unique foreign-key column makes the set unique and any required one makes it required:
	 * unique and required give 2, unique only 3, required only 1, neither (or no columns) 4.
	 */
	public int getSourceDecoration()
	{
		boolean fkUnique = false;
		boolean fkRequired = false;

		for (Iterator iter = fkColumns.iterator(); iter.hasNext();) 
		{
			ERColumn column = (ERColumn) iter.next();
			fkUnique  |= column.isUnique();
			fkRequired |= column.isRequired();
		}

		if(fkUnique)
		{
			if(fkRequired)
				return 2;
			else
				return 3;
		}
		else
		{
			if(fkRequired)
				return 1;
			else
				return 4;
		}
	}

	public void setBendpoint(int index, ERDBendpoint point)
	{
		bendpoints.set(index, point);
		firePropertyChange(BENDPOINT, null, null);
	}

	/**
	 * A negative index appends at the end; updateDrawingInfo uses this to keep the saved point
	 * order.
	 */
	public void insertBendpoint(int index, ERDBendpoint sbp)
	{
		if(index >= 0)
			bendpoints.add(index, sbp);
		else bendpoints.add(sbp);

		firePropertyChange(BENDPOINT, null, null);
	}

	public void setBendpoint(int index, AbsoluteBendpoint point)
	{
		bendpoints.set(index, point);
		firePropertyChange(BENDPOINT, null, null);
	}

	public void insertBendpoint(int index, AbsoluteBendpoint sbp)
	{
		if(index >= 0)
			bendpoints.add(index, sbp);
		else bendpoints.add(sbp);

		firePropertyChange(BENDPOINT, null, null);
	}

	public void removeBendpoint(int index)
	{
		bendpoints.remove(index);
		firePropertyChange(BENDPOINT, null, null);
	}

	public List getBendpoints()
	{
		return bendpoints;
	}

	public int getRoutingType()
	{
		return routingType;
	}

	public boolean getTouched()
	{
		return touched;
	}

	public void setTouched(boolean value)
	{
		touched = value;
	}

	/**
	 * Keeps the caller's list object itself, so later edits act on that list.
	 */
	public void setBendpoints(List points)	
	{
		bendpoints = points;
		firePropertyChange(BENDPOINT, null, null);
	}

	/**
	 * Fires a routing event but no bendpoint event for the cleared list.
	 */
	public void resetRouting()
	{
		setRoutingType(MANHATTAN_ROUTING);
		touched = false;
		bendpoints.clear();
	}

	public void setRoutingType(int type)
	{
		Integer oldType = new Integer(routingType);
		routingType = type;
		firePropertyChange(ID_ROUTING, oldType, new Integer(routingType));
	}

	public void setAutoPath(YList path)
	{
		autoPath = path;
	}

	public YList getAutoPath()
	{
		return autoPath;
	}

	protected Element toXML()
	{
		Element node = new Element("Relationship");
		if(name != null) node.setAttribute("name", name);

		Element relnNode = new Element("Details");
		node.addContent(relnNode);

		relnNode.setAttribute("primary_table", pkTable);
		relnNode.setAttribute("foreign_table", fkTable);

		Element pkColumnsNode = new Element("PrimaryKeys");
		relnNode.addContent(pkColumnsNode);
		Iterator iter = pkColumnNames.iterator();

		while(iter.hasNext())
		{
			String pkColumn = (String)iter.next();
			Element column = new Element("ColumnName");
			column.setAttribute("name", pkColumn);
			pkColumnsNode.addContent(column);
		}

		Element fkColumnsNode = new Element("ForeignKeys");
		relnNode.addContent(fkColumnsNode);
		iter = fkColumnNames.iterator();

		while(iter.hasNext())
		{
			String fkColumn = (String)iter.next();
			Element column = new Element("ColumnName");
			column.setAttribute("name", fkColumn);
			fkColumnsNode.addContent(column);
		}

		Element drawingNode = new Element("Drawing");
		node.addContent(drawingNode);
		drawingNode.setAttribute("routingType", Integer.toString(routingType));

		// Untouched relationships reload with an empty bendpoint list; while touched, every entry
		// must be an AbsoluteBendpoint for the cast below.
		if(touched)
		{
			Element bendpointNode = new Element("Bendpoints");
			drawingNode.addContent(bendpointNode);
			iter = bendpoints.iterator();

			while(iter.hasNext())
			{
				Element pointNode = new Element("Point");
				bendpointNode.addContent(pointNode);
				AbsoluteBendpoint bp = (AbsoluteBendpoint)iter.next();
				Point temp = bp.getLocation();
				// Saved as "x,y", the form updateDrawingInfo splits on a comma.
				pointNode.setAttribute("location", temp.x + "," + temp.y); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		return node;
	}

	/**
	 * Returns with nothing changed when the node, Drawing or Bendpoints is missing, so routingType
	 * is restored only when a Bendpoints element exists. Points are appended in document order,
	 * e.g. location "120,45" becomes an AbsoluteBendpoint at (120, 45).
	 */
	private void updateDrawingInfo(Element node)
	{
		if(node == null) return;

		Element drawingNode = node.getChild("Drawing");
		if(drawingNode == null) return;

		Element bpNode = drawingNode.getChild("Bendpoints");
		if(bpNode == null) return;

		touched = true;
		Iterator iter = bpNode.getContent().iterator();

		while(iter.hasNext())
		{
			Object tNode = iter.next();
			if(!(tNode instanceof Element)) continue;

			Element pointNode = (Element)tNode;
			String[] location = pointNode.getAttributeValue("location").split(","); //$NON-NLS-1$
			AbsoluteBendpoint point = new AbsoluteBendpoint(	Integer.parseInt(location[0]), 
																											Integer.parseInt(location[1]) );
			insertBendpoint(-1, point);
		}

		setRoutingType(Integer.parseInt(drawingNode.getAttributeValue("routingType")));
	}

	/**
	 * Joins table and relationship name with a three-backslash separator; the same key indexes
	 * relationshipMap and ERTableDetail's relationship name set.
	 */
	public static String getRelationshipKey(String tableName, String relnName)
	{
		return tableName + "\\\\\\" + relnName;
	}

	/**
	 * Returns the part after the first separator, e.g. the key for table ORDERS and relationship
	 * FK1 gives FK1; Pattern.quote makes the backslashes match literally instead of as regex
	 * escapes.
	 */
	public static String getRelationshipFromKey(String key)
	{
		return key.split(Pattern.quote("\\\\\\"))[1]; //$NON-NLS-1$
	}
}
