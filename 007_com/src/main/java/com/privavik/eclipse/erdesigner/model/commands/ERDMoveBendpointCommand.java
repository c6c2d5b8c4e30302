/*
 * Moves the bendpoint at the index to the first point. When the zeroth or second point is set, it
 * also moves the neighbours at index minus one and index plus one. Undo restores the saved
 * originals.
 */
package com.privavik.eclipse.erdesigner.model.commands;

import com.privavik.eclipse.erdesigner.model.ERRelationship;

import org.eclipse.draw2d.AbsoluteBendpoint;

public class ERDMoveBendpointCommand extends ERDBendpointCommand
{
	private AbsoluteBendpoint oldBendpoint;
	
	private AbsoluteBendpoint zOldBendpoint;
	private AbsoluteBendpoint sOldBendpoint;
	
	public void execute()
	{
		AbsoluteBendpoint ebp = new AbsoluteBendpoint(getFirstPoint());
		int idx = getIndex();
		oldBendpoint = (AbsoluteBendpoint)getRelation().getBendpoints().get(idx);
		
		ERRelationship reln = getRelation();
		reln.setBendpoint(idx, ebp);
		
		// For example, with index 2 and only zP set, bendpoints 1 and 2 change and undo restores
		// both. Setting zP needs an index of at least 1.
		if (zP != null)
		{
			zOldBendpoint = (AbsoluteBendpoint)reln.getBendpoints().get(idx - 1);
			reln.setBendpoint(idx - 1, new AbsoluteBendpoint(getZerothPoint()));
		}
		
		if (sP != null)
		{
			sOldBendpoint = (AbsoluteBendpoint)reln.getBendpoints().get(idx + 1);
			reln.setBendpoint(idx + 1, new AbsoluteBendpoint(getSecondPoint()));
		}
		
		super.execute();
	}
	
	public void undo()
	{
		super.undo();
		ERRelationship reln = getRelation();
		int idx = getIndex();
		reln.setBendpoint(idx, oldBendpoint);

		if (zOldBendpoint != null)
			reln.setBendpoint(idx - 1, zOldBendpoint);

		if (sOldBendpoint != null)
			reln.setBendpoint(idx + 1, sOldBendpoint);
	}	
}
