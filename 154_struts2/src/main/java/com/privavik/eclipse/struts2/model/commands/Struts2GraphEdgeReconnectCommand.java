package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;

import java.util.Iterator;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.gef.commands.Command;

/**
 * Class for Graph Edge Reconnect command.
 * Performs the undo command.
 * Provides the method for setting the new Target and validty checks for reconnection. 
 * Redo and Execute are implemented by sub-classes. 
 */
public class Struts2GraphEdgeReconnectCommand extends Command
{

	protected Struts2GraphEdge graphEdge;
	protected Struts2ConnectableNode oldSourceNode;
	protected Struts2ConnectableNode newTargetNode;
	
	protected Command graphEdgeDeletionCommand;
	protected Struts2ConnectionCreationCommand graphEdgeCreationCommand;
	
	public Struts2GraphEdgeReconnectCommand( Struts2GraphEdge graphEdge )
	{
		// A null edge cancels the operation instead of building a command with no source.
		if(graphEdge == null)
		{
			throw new OperationCanceledException();
		}
		this.graphEdge = graphEdge;
		// The source is fixed when the command is built; a reconnect only moves the target end.
		this.oldSourceNode = graphEdge.getSourceNode();
	}
	
	
	/**
	 * @param targetNode the target node to set
	 */
	public void setNewTarget( Struts2ConnectableNode targetNode )
	{
		if(targetNode == null)
		{
			throw new OperationCanceledException();
		}
		this.newTargetNode = targetNode;
	}

	
	/**
	 * Reconnection is refused when the new target is the old source. It is also refused when
	 * another edge already runs from the old source to the new target. The edge being moved does
	 * not count.
	 */
	private boolean checkTargetReconnection()
	{
		//old source and new target must not be the same under all circumsatnces
		if( this.newTargetNode.equals( this.oldSourceNode ) )
		{
			return false;
		}
		
		//return false if new target node have another connection with old source node
		
		for( Iterator iter = this.newTargetNode.getTargetConnections().iterator() ; iter.hasNext(); )
		{
			Struts2GraphEdge graphEdge = (Struts2GraphEdge) iter.next();
			if( graphEdge.getSourceNode().equals( this.oldSourceNode ) )
			{
				//if we are looking at the same edge - thats okay
				if( graphEdge.equals( this.graphEdge ) )
				{
					continue;
				}
				return false;
			}
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.commands.Command#canExecute()
	 */
	public boolean canExecute()
	{
		// Until setNewTarget has been called, the command cannot run.
		if( this.newTargetNode != null )
		{
			return checkTargetReconnection();
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public void undo()
	{
		// Undo works in reverse order: first remove the new edge, then restore the old one. Both
		// commands exist only after redo or execute has run.
		this.graphEdgeCreationCommand.undo();
		this.graphEdgeDeletionCommand.undo();
	}

}
