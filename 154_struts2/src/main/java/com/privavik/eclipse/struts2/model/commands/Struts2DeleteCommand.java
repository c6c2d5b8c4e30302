package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.wizard.Struts2ModelRoot;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Deletes a node from the diagram, with its edges and its element in the XML; undo puts them back
 * where they were. On its own it serves the nodes of the file's root (includes); the subclasses
 * also keep the semantic model of packages, actions and results.
 */
public class Struts2DeleteCommand extends Command {

	protected Struts2GraphNode parentNode;
	protected Struts2GraphNode childNode;
	protected Element parentElement;
	protected Element childElement;

	/** The node that followed the element, so that undo puts it back in its place. */
	private Node nextSibling;
	private final List<Struts2GraphEdge> removedConnections = new ArrayList<Struts2GraphEdge>();

	public Struts2DeleteCommand(Struts2GraphNode parent, Struts2GraphNode child, Element childElement) {
		this.parentNode = parent;
		this.childNode = child;
		this.childElement = childElement;
		if (childElement != null && childElement.getParentNode() instanceof Element)
			this.parentElement = (Element) childElement.getParentNode();
	}

	public Struts2DeleteCommand(Struts2GraphNode parent, Struts2GraphNode child) {
		this(parent, child, child.getElement());
	}

	@Override
	public boolean canExecute() {
		return parentNode != null && childNode != null;
	}

	protected void removeElement() {
		if (childElement != null && parentElement != null && childElement.getParentNode() == parentElement) {
			nextSibling = childElement.getNextSibling();
			parentElement.removeChild(childElement);
		}
	}

	protected void addElement() {
		if (childElement == null || parentElement == null)
			return;
		if (nextSibling != null && nextSibling.getParentNode() == parentElement)
			parentElement.insertBefore(childElement, nextSibling);
		else
			parentElement.appendChild(childElement);
	}

	/** Disconnects the edges that start or end at the node, keeping them for addConnections. */
	protected void removeConnections() {
		removedConnections.clear();
		if (!(childNode instanceof Struts2ConnectableNode))
			return;
		Struts2ConnectableNode node = (Struts2ConnectableNode) childNode;
		removedConnections.addAll(node.getSourceConnections());
		removedConnections.addAll(node.getTargetConnections());
		for (Struts2GraphEdge edge : removedConnections)
			edge.disconnect();
	}

	protected void addConnections() {
		for (Struts2GraphEdge edge : removedConnections)
			edge.reconnect();
	}

	private Struts2ModelRoot getModelRoot() {
		return parentNode.getSemanticModel() instanceof Struts2ModelRoot ? (Struts2ModelRoot) parentNode.getSemanticModel() : null;
	}

	@Override
	public void execute() {
		redo();
		setModelChanged(true);
	}

	@Override
	public void redo() {
		removeConnections();
		parentNode.removeChildNode(childNode);
		if (getModelRoot() != null)
			getModelRoot().removeChild(childNode.getSemanticModel());
		removeElement();
	}

	@Override
	public void undo() {
		parentNode.addChildNode(childNode);
		if (getModelRoot() != null)
			getModelRoot().addChild(childNode.getSemanticModel());
		addElement();
		addConnections();
	}

	protected void setModelChanged(boolean changed) {
		Struts2CommandHelper.setModelChanged(changed);
	}
}
