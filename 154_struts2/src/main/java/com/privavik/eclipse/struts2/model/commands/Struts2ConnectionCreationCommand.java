package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;

import org.eclipse.gef.commands.Command;

/**
 * Base of the commands that draw an edge from a source node to a target node; the subclasses write
 * what the edge means into the XML (an extends entry, a result's target).
 */
public class Struts2ConnectionCreationCommand extends Command {

	protected Struts2ConnectableNode sourceNode;
	protected Struts2ConnectableNode targetNode;
	protected Struts2GraphEdge connection;

	public Struts2ConnectionCreationCommand(Struts2ConnectableNode sourceNode) {
		this.sourceNode = sourceNode;
	}

	public Struts2ConnectableNode getSourceNode() {
		return sourceNode;
	}

	public Struts2ConnectableNode getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(Struts2ConnectableNode targetNode) {
		this.targetNode = targetNode;
	}

	@Override
	public boolean canExecute() {
		return sourceNode != null && targetNode != null;
	}

	@Override
	public void execute() {
		connection = sourceNode.connect(targetNode);
	}

	@Override
	public void redo() {
		connection.reconnect();
	}

	@Override
	public void undo() {
		connection.disconnect();
	}
}
