package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;

import java.util.ArrayList;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * Deletes the node of a container edit part (a package or an action) with everything inside it:
 * the innermost nodes first, the container last; undo runs the other way round.
 */
public class Struts2ContainerDeleteCommand extends CompoundCommand {

	public Struts2ContainerDeleteCommand(GraphicalEditPart containerEP) {
		addDeleteCommands((Struts2GraphNode) containerEP.getModel());
	}

	private void addDeleteCommands(Struts2GraphNode node) {
		for (Struts2GraphNode child : new ArrayList<Struts2GraphNode>(node.getChildNodes()))
			addDeleteCommands(child);
		add(getDeleteCommand(node));
	}

	private Command getDeleteCommand(Struts2GraphNode node) {
		Struts2GraphNode parent = node.getParentNode();
		if (node instanceof Struts2PackageNode)
			return new Struts2PackageDeleteCommand(parent, node, node.getElement());
		if (node instanceof Struts2ActionNode)
			return new Struts2ActionDeteteCommand(parent, node, node.getElement());
		if (node instanceof Struts2ResultNode)
			return new Struts2ResultDeleteCommand(parent, node, node.getElement());
		return new Struts2DeleteCommand(parent, node, node.getElement());
	}

	@Override
	public void execute() {
		super.execute();
		Struts2CommandHelper.setModelChanged(true);
	}
}
