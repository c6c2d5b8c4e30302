/*
 * Inserts a bendpoint at the first point and the command's index; undo removes whatever sits at
 * that index.
 */
package com.privavik.eclipse.erdesigner.model.commands;

import org.eclipse.draw2d.AbsoluteBendpoint;

public class ERDCreateBendpointCommand extends ERDBendpointCommand
{
	private AbsoluteBendpoint oldSecondPoint;
	
	public void execute()
	{
		getRelation().insertBendpoint(getIndex(), new AbsoluteBendpoint(getFirstPoint()));
		super.execute();
	}

	public void undo()
	{
		super.undo();
		getRelation().removeBendpoint(getIndex());
	}
}
