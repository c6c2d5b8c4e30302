/*
 * Reconnects an edge leaving a result node to a different action or web resource node by deleting
 * the old edge and creating a new one from the same source.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.model.di.Struts2WebResourceNode;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;

import org.w3c.dom.Element;

/**
 * A command to reconnect an edge starting at a result node to a new
 * action or web resource target.
 * 
 */
public class Struts2ResultEdgeReconnectCommand extends
		Struts2GraphEdgeReconnectCommand {

	public Struts2ResultEdgeReconnectCommand(Struts2GraphEdge graphEdge) {
		super(graphEdge);
	}

	private boolean isTargetActionOrWebresNode() {
		if (!(newTargetNode instanceof Struts2ActionNode || newTargetNode instanceof Struts2WebResourceNode)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean canExecute() {
		// Allowed only when the base checks pass, the new target is an action or web resource
		// node, and the edge starts at a result node.
		if (super.canExecute()
				&& isTargetActionOrWebresNode()
				&& (oldSourceNode instanceof Struts2ResultNode)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Supplies the result's XML element to the deletion command; other node kinds yield null,
	 * which canExecute rules out.
	 */
	private Element getElement(Struts2GraphNode graphNode) {
		if (graphNode instanceof Struts2ResultNode) {
			Struts2ActionResult actionResult = (Struts2ActionResult) graphNode
					.getSemanticModel();
			return actionResult.getElement();
		}
		return null;
	}

	@Override
	public void redo() {
		// The old edge is deleted first, then a new edge is created from the same source node to
		// the new target.
		graphEdgeDeletionCommand = new Struts2WebResEdgeDeletionCommand(
				graphEdge, getElement(oldSourceNode));
		graphEdgeDeletionCommand.execute();
		graphEdgeCreationCommand = new Struts2WebResEdgeCreationCommand(
				oldSourceNode);
		graphEdgeCreationCommand.setTargetNode(newTargetNode);
		graphEdgeCreationCommand.execute();
	}

	@Override
	public void execute() {
		// Calls Struts2CommandHelper.dispose before the first run only; redo itself does not call
		// it.
		Struts2CommandHelper.dispose();
		redo();
	}
}
