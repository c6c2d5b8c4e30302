package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/** Moves or resizes a node of the diagram; undo gives it its old bounds back. */
public class Struts2ChangeConstraintCommand extends Command {

	protected Struts2GraphNode childNode;
	protected Rectangle newBounds;
	protected Rectangle oldBounds;

	public Struts2ChangeConstraintCommand(Struts2GraphNode childNode, Rectangle newBounds) {
		this.childNode = childNode;
		this.newBounds = newBounds;
	}

	@Override
	public void execute() {
		oldBounds = new Rectangle(childNode.getLocation(), childNode.getSize());
		redo();
	}

	@Override
	public void redo() {
		childNode.setLocation(newBounds.getLocation());
		childNode.setSize(newBounds.getSize());
	}

	@Override
	public void undo() {
		childNode.setLocation(oldBounds.getLocation());
		childNode.setSize(oldBounds.getSize());
	}
}
