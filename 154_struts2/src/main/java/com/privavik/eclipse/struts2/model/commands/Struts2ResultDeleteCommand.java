package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;

import org.w3c.dom.Element;

/**
 * A command to delete a {@link Struts2ActionResult} from a
 * {@link Struts2Action}.
 * 
 */
public class Struts2ResultDeleteCommand extends Struts2DeleteCommand {

	/**
	 * Creates instance of the class.
	 * 
	 * @param parent
	 *            the parent node - shall be instance of Action node which owns
	 *            Struts2 Action Result element represented by child node.
	 * @param child
	 *            the child node - represents deleted result element.
	 */
	public Struts2ResultDeleteCommand(Struts2GraphNode parent,
			Struts2GraphNode child, Element childElement) {
		super(parent, child, childElement);
	}

	/**
	 * Creates result deletion command.
	 * 
	 * @param parent
	 *            the parent node.
	 * @param child
	 *            the child node.
	 */
	public Struts2ResultDeleteCommand(Struts2GraphNode parent,
			Struts2GraphNode child) {
		super(parent, child);
	}

	protected Struts2Action getAction() {
		return (Struts2Action) parentNode.getSemanticModel();
	}

	public Struts2ActionResult getActionResult() {
		return (Struts2ActionResult) childNode.getSemanticModel();
	}

	private void removeResultFromDI() {
		parentNode.removeChildNode(childNode);
	}

	private void addResultToDI() {
		parentNode.addChildNode(childNode);
	}

	private void removeResultFromModel() {
		getAction().removeResult(getActionResult());
	}

	private void addResultToModel() {
		getAction().addResult(getActionResult());
	}

	private void removeResultEntryFromXML() {
		removeElement();
	}

	protected void addResultEntryIntoXML() {
		addElement();
	}

	/**
	 * The diagram, model and XML entry are removed in this order; addResultIntoDIAndModel restores
	 * them in the same order.
	 */
	protected void removeResultFromDIAndModel() {
		removeResultFromDI();
		removeResultFromModel();
		removeResultEntryFromXML();
	}

	private void addResultIntoDIAndModel() {
		addResultToDI();
		addResultToModel();
		addResultEntryIntoXML();
	}

	/**
	 * Executes the command by redoing it.
	 */
	@Override
	public void execute() {
		redo();
	}

	/**
	 * Redo the command.
	 */
	@Override
	public void redo() {
		// Connections go first, while the node is still in the diagram.
		removeConnections();
		removeResultFromDIAndModel();
	}

	/**
	 * Undo the command.
	 */
	@Override
	public void undo() {
		// The node is restored before its connections, which reverses the order of redo.
		addResultIntoDIAndModel();
		addConnections();
	}
}
