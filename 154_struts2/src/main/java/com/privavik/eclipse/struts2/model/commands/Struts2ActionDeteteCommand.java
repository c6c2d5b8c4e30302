/*
 * Deletes an action across three layers, its diagram node, its package model entry and its XML
 * element, and restores them on undo. Execute simply runs redo. Redo first lets subclasses delete
 * the action's children, then removes connections, then the action itself; undo re-adds in the
 * reverse order and restores children last.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2Package;

import org.eclipse.gef.commands.CompoundCommand;
import org.w3c.dom.Element;

public class Struts2ActionDeteteCommand extends Struts2DeleteCommand {
	
    protected CompoundCommand childDeleteCommands;

	public Struts2ActionDeteteCommand(Struts2GraphNode parent,
			Struts2GraphNode child, Element childElement) {
		super(parent, child, childElement);
	}
	
	protected Struts2Package getPackage() {
		return (Struts2Package) parentNode.getSemanticModel();
	}
	
	protected Struts2Action getAction() {
		return (Struts2Action) childNode.getSemanticModel();
	}

	private void removeActionFromDI() {
		parentNode.removeChildNode(childNode);
	}
	
	private void addActionToDI() {
		parentNode.addChildNode(childNode);
	}
	
	private void removeActionFromModel() {
		getPackage().removeAction(getAction());
	}
	
	private void addActionToModel() {
		getPackage().addAction(getAction());
 	}
	
	private void removeActionEntryFromXML() {
		removeElement();
	}
	
	protected void addActionEntryIntoXML() {
		addElement();
	}
	
	protected void removeActionFromDIAndModel() {
		removeActionFromDI();
		removeActionFromModel();
		removeActionEntryFromXML();
	}

	private void addActionIntoDIAndModel() {
		addActionToDI();
		addActionToModel();
		addActionEntryIntoXML();
	}
	
	@Override
	public void execute() {
		redo();
	}
	
	@Override
	public void redo() {
		invokeDeleteCommandOnActionChildren();
		removeConnections();
		removeActionFromDIAndModel();
	}
	
	/**
	 * Mirror of redo: the action must exist again before its connections and children are
	 * restored.
	 */
	@Override
	public void undo() {
		addActionIntoDIAndModel();
		addConnections();
		invokeUndoDeleteCommandOnActionChildren();
	}
	
	/**
	 * Empty hooks that subclasses override to delete and restore the action's child nodes.
	 */
	protected void invokeUndoDeleteCommandOnActionChildren() {
	}
	
	protected void invokeDeleteCommandOnActionChildren() {
	}
}
