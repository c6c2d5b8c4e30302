/*
 * Removes the bendpoint at the index and keeps the removed object, so undo can reinsert that same
 * bendpoint at the same position.
 */
package com.privavik.eclipse.erdesigner.model.commands;

import com.privavik.eclipse.erdesigner.model.ERRelationship;

import org.eclipse.draw2d.AbsoluteBendpoint;

public class ERDDeleteBendpointCommand extends ERDBendpointCommand
{
	private AbsoluteBendpoint bendpoint;
	
	public void execute()
	{
		ERRelationship reln = getRelation();
		int index = getIndex();
		
		bendpoint = (AbsoluteBendpoint)reln.getBendpoints().get(index);
		reln.removeBendpoint(index);
		
		super.execute();
	}
	
	public void undo()
	{
		super.undo();
		getRelation().insertBendpoint(getIndex(), bendpoint);
	}
}
