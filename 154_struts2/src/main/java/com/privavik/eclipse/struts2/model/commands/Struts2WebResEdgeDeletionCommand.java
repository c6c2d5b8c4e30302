package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;

import org.eclipse.gef.commands.Command;
import org.w3c.dom.Element;

/**
 * Deletes the edge from a result to its page or action, and the target from the result's tag (its
 * location, or its actionName and namespace). Undo gives the result its former tag back.
 */
public class Struts2WebResEdgeDeletionCommand extends Command {

	private final Struts2GraphEdge edge;
	private final Element resultElement;
	private Element resultCopy;

	public Struts2WebResEdgeDeletionCommand(Struts2GraphEdge edge, Element resultElement) {
		this.edge = edge;
		this.resultElement = resultElement;
	}

	private Struts2ActionResult getResult() {
		Object model = edge.getSourceNode().getSemanticModel();
		return model instanceof Struts2ActionResult ? (Struts2ActionResult) model : null;
	}

	@Override
	public boolean canExecute() {
		return edge != null && resultElement != null;
	}

	@Override
	public void execute() {
		redo();
		Struts2CommandHelper.setModelChanged(true);
	}

	@Override
	public void redo() {
		resultCopy = (Element) resultElement.cloneNode(true);
		Struts2WebResEdgeCreationCommand.clearTarget(resultElement);
		if (getResult() != null)
			Struts2WebResEdgeCreationCommand.refresh(getResult());
		edge.disconnect();
	}

	@Override
	public void undo() {
		if (getResult() != null)
			Struts2WebResEdgeCreationCommand.restore(getResult(), resultCopy);
		edge.reconnect();
	}
}
