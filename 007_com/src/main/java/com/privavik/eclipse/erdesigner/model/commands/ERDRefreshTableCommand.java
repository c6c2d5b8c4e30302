/*
 * Undoable command that re-reads one table's metadata from the database tree. If a tree table with
 * the same name exists, the table box gets a new detail and its relationships are rebuilt;
 * otherwise a deletion command removes the box. execute records the old and new details and
 * relationship lists, and undo and redo swap between them instead of re-reading. An optional
 * progress monitor gets a subtask name and one unit of work per completed execute.
 */
package com.privavik.eclipse.erdesigner.model.commands;

import com.privavik.eclipse.erdesigner.ERDUtils;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.model.ERTableDetail;
import com.privavik.eclipse.erdesigner.model.ERTableNode;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.Command;

public class ERDRefreshTableCommand extends Command implements IProgressCommand
{
	private ERDiagram erd;
	private ERTableNode table;
	private ERTableDetail oldDetail;
	private ERTableDetail newDetail;
	private List oldRelationshipList;
	private ArrayList newRelationshipList;
	private ERDTableDeletionCommand delCommand;
	private IProgressMonitor monitor;

	
	public ERDRefreshTableCommand(ERDiagram diagram, ERTableNode table)
	{
		this.erd = diagram;
		this.table = table;
		setLabel(Messages.ERDRefreshTableCommand_label);
	}
	
	public void execute()
	{
		if (monitor != null) monitor.subTask(
				Messages.format(Messages.ERDRefreshTableCommand_taskname, table.getName()));
		
		TableObjectTypeNode tableObjectNode = ERDUtils.getTableObjectTypeNode(erd);
		// Returning here leaves delCommand and newRelationshipList null, so undo and redo do
		// nothing and no work is reported.
		if (tableObjectNode == null) return;

		Object[] tables = tableObjectNode.getChildren();

		// is table still there?
		int i = 0;
		// A break leaves i below tables.length, so the deletion branch runs only when no tree
		// table has this name.
		for (; i < tables.length; i++) 
		{
			final TableNode tableNode = (TableNode)tables[i];

			if (tableNode.toString().equals(table.getName()))
			{				
				boolean expanded = table.isExpanded();
				oldDetail = table.getDetail();
				// The detail is a child only while expanded, so it is detached before replacement
				// and the new one is attached afterwards.
				if (expanded) table.removeChild(oldDetail);
							
				// disconnect current relationships
				HashMap oldRelationships = removeRelationships();
					
				// create the new detail node
				newDetail = new ERTableDetail(tableNode, erd);
				table.setDetail(newDetail);
							
				// add relationships to new detail node
				newRelationshipList = new ArrayList();
				addRelationships(oldRelationships, newRelationshipList, erd, table);
							
				if (expanded) table.addChild(newDetail);
				
				break;
			}
		}

		// table no longer exists
		if (i == tables.length)
		{
			delCommand = new ERDTableDeletionCommand(table);
			delCommand.execute();
		}
		
		if (monitor != null) monitor.worked(1);
	}
	
	public void undo()
	{
		// A deletion command takes precedence; otherwise undo disconnects the new relationships
		// and restores the old detail and relationships.
		if (delCommand != null) delCommand.undo();
		else if (newRelationshipList != null) swap(newRelationshipList, oldRelationshipList, newDetail, oldDetail);
	}
		
	public void redo()
	{
		if (delCommand != null) delCommand.redo();
		else if (newRelationshipList != null) swap(oldRelationshipList, newRelationshipList, oldDetail, newDetail);
	}
	
	/**
	 * Arguments run from the state being left to the state being entered. The first list is
	 * disconnected and the second reconnected, and the third detail is replaced by the fourth,
	 * which is a child only if expanded.
	 */
	private void swap(
			List oldRelationshipList, 
			List newRelationshipList,
			ERTableDetail oldDetail,
			ERTableDetail newDetail)
	{
		boolean expanded = table.isExpanded();
		if (expanded) table.removeChild(oldDetail);
		table.setDetail(newDetail);
		
		Iterator iter = oldRelationshipList.iterator();
		while (iter.hasNext())
		{
			ERRelationship reln = (ERRelationship)iter.next();
			reln.disconnect();
		}

		iter = newRelationshipList.iterator();
		while (iter.hasNext())
		{
			ERRelationship reln = (ERRelationship)iter.next();
			reln.reconnect();
		}
			
		if (expanded) table.addChild(newDetail);
	}
	
	/**
	 * Gathers outgoing and incoming relationships, skipping any already listed so a relationship
	 * in both lists is recorded and disconnected once. Each one is removed from the diagram map
	 * and returned under its key.
	 */
	private HashMap removeRelationships()
	{
		oldRelationshipList = new ArrayList();
		HashMap relationshipMap = erd.getRelationshipMap();
		HashMap oldRelationships = new HashMap();
		List tOutputs = new ArrayList();
		tOutputs.addAll(table.getOutgoingTransitions());
		tOutputs.addAll(table.getIncomingTransitions());
		for (int i = 0; i < tOutputs.size(); i++)
		{
			ERRelationship reln = (ERRelationship)tOutputs.get(i);
			if (!oldRelationshipList.contains(reln))
			{
				oldRelationshipList.add(reln);
				String rName = reln.getName();
				String key = ERRelationship.getRelationshipKey(reln.getFKTable(), rName);
				oldRelationships.put(key, reln);
				relationshipMap.remove(key);
				reln.disconnect();
			}
		}
		
		return oldRelationships;
	}
	
	/**
	 * Static, and both oldRelationships and newRelationshipList may be null. Exported
	 * relationships are added to the table's current detail first. Each of its relationship names
	 * then yields a new ERRelationship, which receives the old one with the same key when present.
	 */
	public static void addRelationships(HashMap oldRelationships, List newRelationshipList, ERDiagram erd, ERTableNode table)
	{
		ERTableDetail newTableDetail = table.getDetail();
		newTableDetail.addExportedRelationships();
		
		HashMap relationshipMap = erd.getRelationshipMap();
		
		HashSet relationshipNames = newTableDetail.getRelationshipNames();
		Iterator iter = relationshipNames.iterator();
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			ERDiagram.Relationship reln = (ERDiagram.Relationship)relationshipMap.get(key);
			ERRelationship oldRelationship = (ERRelationship)((oldRelationships != null) ? oldRelationships.get(key) : null);
			ERRelationship erReln = new ERRelationship(reln, oldRelationship);
			if (newRelationshipList != null) newRelationshipList.add(erReln);
		}
	}

	public void setMonitor(IProgressMonitor monitor)
	{
		this.monitor = monitor;	
	}
}
