package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;

import java.util.ArrayList;

import org.eclipse.gef.commands.CompoundCommand;

/**
 * Deletes a page node of the diagram. The results that lead to it lose that target in their tags
 * (as when their edges are deleted), so the page does not come back with the next merge.
 */
public class Struts2WebResourceDeleteCommand extends Struts2DeleteCommand {

	private CompoundCommand edgeDeletions;

	public Struts2WebResourceDeleteCommand(Struts2GraphNode parent, Struts2GraphNode child) {
		super(parent, child, null);
	}

	@Override
	public void redo() {
		edgeDeletions = new CompoundCommand();
		for (Struts2GraphEdge edge : new ArrayList<Struts2GraphEdge>(((Struts2ConnectableNode) childNode).getTargetConnections()))
			edgeDeletions.add(new Struts2WebResEdgeDeletionCommand(edge, edge.getSourceNode().getElement()));
		edgeDeletions.execute();
		super.redo();
	}

	@Override
	public void undo() {
		super.undo();
		edgeDeletions.undo();
	}
}
