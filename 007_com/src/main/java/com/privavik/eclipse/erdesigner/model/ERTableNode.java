/*
 * Models one table box in an ER diagram, built either from a database tree table node or from a
 * saved XML Table element. Its children are a name part and a detail part, and the detail part is
 * a child only while the box is expanded. Location and size are copied onto a node in the
 * diagram's layout graph, and changes are announced through firePropertyChange or
 * fireStructureChange. toXML writes the same Drawing element that updateDrawingInfo reads.
 * refreshMetadata either rebuilds the detail or removes the box, depending on whether the table
 * still exists.
 */
package com.privavik.eclipse.erdesigner.model;

import com.privavik.eclipse.erdesigner.ERDUtils;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.widgets.Display;
import org.jdom.Element;

import y.base.Node;

public class ERTableNode extends ERBasicModel
{
	// property names sent to listeners
	public static final String   LOCATION        = "location";
	public static final String   SIZE            = "size";
	public static final String   EXPANDED        = "expanded";
	public static final String   SETBOUNDS       = "setbounds";
		
	public static final String   HIGHLIGHTED     = "highlighted";
	public static final String   UNHIGHLIGHTED   = "unhighlighted";
	public static final String   LOCALREROUTE    = "localreroute";		

	// unique name
	private String               name;

	// associated table object in tree
	private TableNode             tableNode;
	/**
	 * Saved Table element whose Drawing child supplies expanded state, location and dimensions;
	 * null when there is no saved layout.
	 */
	private Element               tableInfoNode;
	
	// diagram containing this node
	private ERDiagram             erd;
	
	// child table info node
	private ERTableDetail         detail;
	
	// is detail info expanded
	public boolean                expanded  = true;

	// connections
	protected List                inputs = new ArrayList();
	protected List                outputs = new ArrayList();
	
	// draw info
	private Point                 location;
	private Dimension             size;
	/**
	 * Size remembered for the expanded state, so swapSizes and toXML can restore or save it while
	 * the box is collapsed.
	 */
	private Dimension             eSize;
	
	/**
	 * Layout graph node; location and size changes made here are copied onto it.
	 */
	public Node                   node;

	/**
	 * The saved layout is looked up in tableInfoMap by display name; with no match the box keeps
	 * its defaults: expanded, with no location or size.
	 */
	public ERTableNode(TableNode tableNode, HashMap tableInfoMap, ERDiagram diagram)
	{
		this.tableNode = tableNode;
		name = tableNode.toString();
		erd = diagram;

		addChild(new ERTableName(name, this));
		
		detail = new ERTableDetail(tableNode, diagram);
		if (expanded) addChild(detail);
		
		// The graph node must exist before updateDrawingInfo runs, because that method writes
		// location and size onto it.
		node = erd.graph.createNode();
		
		if (tableInfoMap != null)
		{
			tableInfoNode = (Element)tableInfoMap.get(name);
			if (tableInfoNode != null)
			{
				tableInfoNode = (Element)tableInfoMap.get(name);
				updateDrawingInfo();
			}
		}
	}

	/**
	 * The element's name attribute becomes the box name, and the same element feeds both the
	 * detail and the drawing info.
	 */
	public ERTableNode(Element tableNode, ERDiagram diagram)
	{
		this.tableInfoNode = tableNode;
		this.erd = diagram;
		
		name = tableNode.getAttributeValue("name");
		addChild(new ERTableName(name, this));
		
		detail = new ERTableDetail(tableNode, diagram);
		if (expanded) addChild(detail);
		
		node = erd.graph.createNode();
		
		updateDrawingInfo();
	}

	public void setTableInfoNode(Element tableInfoNode)
	{
		this.tableInfoNode = tableInfoNode;
		updateDrawingInfo();
	}
	
	public String getName()
	{
		return name;
	}
	
	public ArrayList getERColumns(List columns)
	{
		return detail.getERColumns(columns);
	}
	
	public ERDiagram getDiagram()
	{
		return erd;
	}

	public void addInput(ERRelationship relationship)
	{
		inputs.add(relationship);
		fireStructureChange("inputs", relationship);
	}

	public void addOutput(ERRelationship relationship)
	{
		outputs.add(relationship);
		fireStructureChange("outputs", relationship);
	}

	public void removeInput(ERRelationship relationship)
	{
		inputs.remove(relationship);
		fireStructureChange("inputs", relationship);
	}

	public void removeOutput(ERRelationship relationship)
	{
		outputs.remove(relationship);
		fireStructureChange("outputs", relationship);
	}
	
	public List getIncomingTransitions()
	{
		return inputs;
	}

	public List getOutgoingTransitions()
	{
		return outputs;
	}
	
	public void setLocation(Point p)
	{
		location = p;
		erd.graph.setLocation(node, location.x, location.y);
		firePropertyChange(LOCATION, null, location);
	}

	public Point getLocation()
	{
		return location;
	}
	
	public ERTableDetail getDetail()
	{
		return detail;
	}
	
	public void setDetail(ERTableDetail detail)
	{
		this.detail = detail;
	}
	
	public void setSize(Dimension dim)
	{
		size = dim;
		erd.graph.setSize(node, size.width, size.height);
		firePropertyChange(SIZE, null, size);
	}

	public Dimension getSize()
	{
		return size;
	}
	
	public void setConstraints(Point point, Dimension dim)
	{
		size = dim;
		erd.graph.setSize(node, size.width, size.height);
		
		location = point;
		erd.graph.setLocation(node, location.x, location.y);

		firePropertyChange(SIZE, null, size);
	}
	
	public void setNode(Node node)
	{
		this.node = node;
	}
	
	public void resetRouting()
	{
		Iterator iter = getOutgoingTransitions().iterator();
		while (iter.hasNext())
		{
			ERRelationship reln = (ERRelationship)iter.next();
			reln.resetRouting();
		}
	}
	
	public void refreshExpanded()
	{
		firePropertyChange(EXPANDED, Boolean.TRUE, new Boolean(expanded));		
	}
		
	/**
	 * The detail child is added or removed to match the new state before EXPANDED is fired with
	 * the old and new values.
	 */
	public void expand(boolean selected)
	{
		boolean oldExpanded = expanded;
		expanded = selected;
		if (!expanded) removeChild(detail);
		else addChild(detail);
		firePropertyChange(EXPANDED, new Boolean(oldExpanded), new Boolean(expanded));
	}
	
	public boolean isExpanded()
	{
		return expanded;
	}
		
	/**
	 * Reads expanded, so expand must already have set the new state. Collapsing stores the current
	 * size in eSize and adopts newSize, while expanding restores eSize. For example, 200x150
	 * collapsed with 200x30 gives size 200x30 and eSize 200x150, and expanding returns to 200x150.
	 */
	public void swapSizes(Dimension newSize)
	{
		if (!expanded)
		{
			eSize = size;
			size = newSize;
		}
		else
		{
			size = eSize;
		}
		
		if (size != null)
		{
			erd.graph.setSize(node, size.width, size.height);
			firePropertyChange(SIZE, null, size);				
		}
	}
	
	public void highlight()
	{
		firePropertyChange(HIGHLIGHTED, null, null);
	}

	public void unhighlight()
	{
		firePropertyChange(UNHIGHLIGHTED, null, null);		
	}
	
	private void updateDrawingInfo()
	{
		// Missing table info or a missing Drawing child leaves the current drawing state
		// untouched.
		if (tableInfoNode == null) return;
			
		Element drawingNode = tableInfoNode.getChild("Drawing");
		if (drawingNode == null) return;

		String temp;
		temp = drawingNode.getAttributeValue("expanded");
		// Boolean.valueOf gives false for a missing attribute, so a Drawing element without
		// expanded collapses the box.
		expanded = Boolean.valueOf(temp).booleanValue();
		if (!expanded) removeChild(detail);
		
		temp = drawingNode.getAttributeValue("location");
		if ((temp != null) && (temp.length() > 0))
		{
			// Location is stored as "x,y"; for example, "40,120" becomes Point(40,120).
			String[] parts = temp.split(",");
			location = new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
			erd.graph.setLocation(node, location.x, location.y);
		}
		
		temp = drawingNode.getAttributeValue("dimensions");
		if ((temp != null) && (temp.length() > 0))
		{
			String[] parts = temp.split(",");
			// Loaded dimensions seed both size and eSize, so swapSizes has an expanded size to
			// restore later.
			eSize = size = new Dimension(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));			
			erd.graph.setSize(node, size.width, size.height);
		}
		
		firePropertyChange(SIZE, null, size);
	}
	
	public Element toXML()
	{
		Element tableNode = new Element("Table");
		tableNode.setAttribute("name", name);

		Element drawingNode = new Element("Drawing");
		tableNode.addContent(drawingNode);
		drawingNode.setAttribute("expanded", java.lang.Boolean.toString(expanded));
			
		if (location != null)
		{
			String write = location.x + "," + location.y;
			drawingNode.setAttribute("location", write);
		}
		
		if (size != null)
		{
			// While collapsed, the saved dimensions are eSize and not the collapsed size in use.
			// For example, a box collapsed to 200x30 with eSize 200x150 writes "200,150".
			if (eSize == null) eSize = size;
			Dimension sSize = (expanded) ? size : eSize;

			String write = sSize.width + "," + sSize.height;
			drawingNode.setAttribute("dimensions", write);
		}
		
		tableNode.addContent(detail.toXML());

		return tableNode;
	}
	
	public void refreshMetadata()
	{
		// Without the tree's table folder for this diagram, nothing is refreshed or removed.
		TableObjectTypeNode tableObjectNode = ERDUtils.getTableObjectTypeNode(erd);
		if (tableObjectNode == null) return;
		Object[] tables = tableObjectNode.getChildren();	

		// is table still there?
		int i = 0;
		// Tables are matched by display name. A break leaves i below tables.length, so the removal
		// branch runs only when no name matched.
		for (; i < tables.length; i++) 
		{
			final TableNode tableNode = (TableNode)tables[i];

			if (tableNode.toString().equals(name))
			{				
				Display d = Display.getDefault(); 
				// The rebuild runs on the SWT UI thread, and syncExec waits for it before the loop
				// breaks.
				d.syncExec(
					new Runnable() {
						public void run()
						{
							// The old detail is detached first and the new one is attached only if
							// expanded, which keeps the detail a child only while expanded.
							if (expanded) removeChild(detail);
							
							// disconnect current relationships
							HashMap oldRelationships = removeRelationships();
							
							// create the new detail node
							detail = new ERTableDetail(tableNode, erd);
							
							// add relationships to new detail node
							addRelationships(oldRelationships);
							
							if (expanded) addChild(detail);
						}
					}
				);
				
				break;
			}
		}

		// table no longer exists
		if (i == tables.length)
		{
			// remove all inputs and outputs for the table
			List tempList = new ArrayList();
			// Works on a copy so the loop is not disturbed if disconnect removes the relationship
			// from this node's lists.
			tempList.addAll(inputs);
			for (int j = 0; j < tempList.size(); j++)
			{
				ERRelationship reln = (ERRelationship)tempList.get(j);
				reln.disconnect();
			}
			
			tempList.clear();
			tempList.addAll(outputs);
			for (int j = 0; j < tempList.size(); j++)
			{
				ERRelationship reln = (ERRelationship)tempList.get(j);
				reln.disconnect();
			}
			
			erd.removeChild(this);
		}
	}
	
	/**
	 * Disconnects each outgoing relationship and removes it from the diagram's relationship map.
	 * Returns the old relationships under the same keys, so addRelationships can pass each one to
	 * its replacement.
	 */
	private HashMap removeRelationships()
	{
		HashMap relationshipMap = erd.getRelationshipMap();
		
		HashMap oldRelationships = new HashMap();
		List tOutputs = new ArrayList();
		tOutputs.addAll(outputs);
		for (int i = 0; i < tOutputs.size(); i++)
		{
			ERRelationship reln = (ERRelationship)tOutputs.get(i);
			String rName = reln.getName();
			String key = ERRelationship.getRelationshipKey(reln.getFKTable(), rName);
			oldRelationships.put(key, reln);
			relationshipMap.remove(key);
			reln.disconnect();
		}
		
		return oldRelationships;
	}
	
	/**
	 * For each relationship name the new detail reports, builds an ERRelationship from the
	 * diagram's entry for that name, passing the old relationship with that key, or null if there
	 * was none.
	 */
	private void addRelationships(HashMap oldRelationships)
	{
		HashMap relationshipMap = erd.getRelationshipMap();
		
		HashSet relationshipNames = detail.getRelationshipNames();
		Iterator iter = relationshipNames.iterator();
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			ERDiagram.Relationship reln = (ERDiagram.Relationship)relationshipMap.get(key);
			new ERRelationship(reln, (ERRelationship)oldRelationships.get(key));
		}
	}

	public String toString()
	{
		return name;
	}
}
