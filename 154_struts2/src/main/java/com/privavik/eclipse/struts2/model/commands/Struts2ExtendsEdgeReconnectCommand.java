package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;

/**
 * Class represents reconnect command for extends edge.
 * Redo the deletion of Extend edge command and create a new extend edge command if
 * both have valid source and target node. 
 */
public class Struts2ExtendsEdgeReconnectCommand extends Struts2GraphEdgeReconnectCommand
{

	public Struts2ExtendsEdgeReconnectCommand( Struts2GraphEdge graphEdge )
	{
		super( graphEdge );
	}
	
	/* First verify source and target node change only contributes in Struts2PackageNode. 
	 * then verify nodes belongs to connetable node like Struts2PackageNode.
	 * Finally verifies new target node does not have some connection with current source node.
	 * 
	 * Returns boolean value indicating whether the command is able to execute or not.
	 */
	@Override
	public boolean canExecute()
	{
		// The inherited check rules out a self-link and a duplicate edge. Both ends must also be
		// package nodes, because the creation command casts the source's model to a package.
		if( super.canExecute() && this.newTargetNode instanceof Struts2PackageNode && this.oldSourceNode instanceof Struts2PackageNode)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/* First delete the existing Extends connection with current source and existing target. 
	 * Second create a new Extends connection with current source and new target.
	 */
	@Override
	public void redo()
	{
		// Fresh commands are built on every redo, so the base class undo always reverts the latest
		// pair. The delete runs first, so the old target leaves the extends list before the new
		// one is added.
		this.graphEdgeDeletionCommand = new Struts2ExtendsDeleteCommand( this.graphEdge );
		this.graphEdgeDeletionCommand.execute();
		
		this.graphEdgeCreationCommand = new Struts2ExtendsCreationCommand( this.oldSourceNode );
		this.graphEdgeCreationCommand.setTargetNode( this.newTargetNode );
		this.graphEdgeCreationCommand.execute();
	}
	
	@Override
	public void execute()
	{
		// Execute and redo share one path.
		redo();
	}
}
