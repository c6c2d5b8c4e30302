/*
 * Shared state and base behaviour for GEF commands that edit a relationship's bendpoints. A caller
 * sets the relationship, the bendpoint index and the points through the setters before the command
 * runs. The zeroth, first and second points are used by the move command for the bendpoints at
 * index minus one, index and index plus one. execute only marks the relationship as touched, and
 * subclasses call it after their own list edit.
 */
package com.privavik.eclipse.erdesigner.model.commands;

import com.privavik.eclipse.erdesigner.model.ERRelationship;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class ERDBendpointCommand extends Command
{
	private Dimension d1;
	private Dimension d2;
	
	protected Dimension zD1, zD2, sD1, sD2;
	protected Point zP, fP, sP, location;
	
	protected int index;

	private ERRelationship renl;
	private boolean activeMod;
	private boolean oldTouched;
	
	protected Dimension getFirstRelDim()
	{
		return d1;
	}

	protected Dimension getSecondRelDim()
	{
		return d2;
	}
	
	protected Point getLocation()
	{
		return location;
	}

	public void setLocation(Point location)
	{
		this.location = location;
	}
	
	public void setRelDims(Dimension d1, Dimension d2) 
	{
		this.d1 = d1;
		this.d2 = d2;
	}
	
	protected int getIndex()
	{
		return this.index;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public void setRelation(ERRelationship reln)
	{
		renl = reln;
	}

	protected ERRelationship getRelation()
	{
		return renl;
	}
	
	public void setActiveMod(boolean value)
	{
		activeMod = value;
	}
	
	public boolean getActiveMod()
	{
		return activeMod;
	}
	
	public void setZerothDims(Dimension d1, Dimension d2) 
	{
		zD1 = d1;
		zD2 = d2;
	}

	public void setSecondDims(Dimension d1, Dimension d2) 
	{
		sD1 = d1;
		sD2 = d2;
	}
	
	public void setZerothPoint(Point p)
	{
		zP = p;
	}

	public Point getZerothPoint()
	{
		return zP;
	}
	
	public void setFirstPoint(Point p)
	{
		fP = p;
	}

	public Point getFirstPoint()
	{
		return fP;
	}

	public void setSecondPoint(Point p)
	{
		sP = p;
	}

	public Point getSecondPoint()
	{
		return sP;
	}
		
	public void execute()
	{
		// mark relationship as touched
		getRelation().setTouched(true);
	}
	
	/**
	 * Does nothing; subclasses call it before restoring their own bendpoint change.
	 */
	public void undo()
	{
	}
}
