/*
 * Removes a package from the diagram, the semantic model root and the XML document together with
 * its connections, and restores all three on undo. execute just runs redo, which drops the
 * connections and then removes the package in the order diagram, model, XML. undo re-adds it in
 * the same order and then restores the connections. Helper methods let subclasses build and run
 * delete commands for the package's actions and results as one compound command and later undo
 * them.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2ModelRoot;
import com.privavik.eclipse.struts2.wizard.Struts2Package;

import org.eclipse.gef.commands.CompoundCommand;
import org.w3c.dom.Element;

/**
 * Command for the deletion of packages.
 * 
 */
public class Struts2PackageDeleteCommand extends Struts2DeleteCommand {
	protected CompoundCommand childDeleteCommands;
	
	public Struts2PackageDeleteCommand(Struts2GraphNode parent, Struts2GraphNode child, Element childElement) {
		super(parent, child, childElement);
		// When the package element has no DOM parent, the model root's element is used as the
		// parent, so addElement has a place to reinsert it.
		if ((childElement.getParentNode() == null)) {
			parentElement = (((Struts2ModelRoot) parent.getSemanticModel()).getElement());
		}
	}

	protected Struts2ModelRoot getModelRoot() {
		return (Struts2ModelRoot) parentNode.getSemanticModel();
	}
	
	protected Struts2Package getPackage() {
		return (Struts2Package) childNode.getSemanticModel();
	}

	private void removePackageFromDI() {
		parentNode.removeChildNode(childNode);
	}

	private void addPackageToDI() {
		parentNode.addChildNode(childNode);
	}

	private void removePackageFromModel() {
		getModelRoot().removePackage(getPackage());
	}

	private void addPackageToModel() {
		// Restoring goes through addChild on the model root, while removal uses removePackage.
		getModelRoot().addChild(getPackage());
	}

	protected void removePackageEntryFromXML() {
		removeElement();
	}

	protected void addPackageEntryIntoXML() {
		addElement();
	}

	protected void removePackageFromDIAndModel(){
		removePackageFromDI();
		removePackageFromModel();
		removePackageEntryFromXML();
	}

	protected void addPackageIntoDIAndModel(){
		addPackageToDI();
		addPackageToModel();
		addPackageEntryIntoXML();
	}
	
	@Override
	public void execute() {
		redo();
	}

	@Override
	public void redo() {
		// Connections are removed before the node leaves the diagram; undo restores them only
		// after the node is back.
		removeConnections();
		removePackageFromDIAndModel();
	}

	@Override
	public void undo() {
		addPackageIntoDIAndModel();
		addConnections();
	}
	
	/**
	 * For each action, delete commands for its results are queued before the action's own, so
	 * results are deleted first when the compound runs; the compound is executed at once and kept
	 * for undo.
	 */
	protected void invokeDeleteCommandsOnPackageChildren(){
		childDeleteCommands = new CompoundCommand();
		Struts2PackageNode parentPackageNode = (Struts2PackageNode)childNode;
		for (Struts2GraphNode actionNode : parentPackageNode.getChildNodes()) {
			Struts2ActionNode childActionNode = (Struts2ActionNode)actionNode;
			for (Struts2GraphNode resultNode : childActionNode.getChildNodes()) {
				Struts2ResultNode childResultNode = (Struts2ResultNode)resultNode;
				Struts2ActionResult childResultModel = (Struts2ActionResult)childResultNode.getSemanticModel();
				Struts2ResultDeleteCommand command = new Struts2ResultDeleteCommand(childActionNode, childResultNode, childResultModel.getElement());
				childDeleteCommands.add(command);
			}
			Struts2Action childActionModel = (Struts2Action)childActionNode.getSemanticModel();
			Struts2ActionDeteteCommand command = new Struts2ActionDeteteCommand(parentPackageNode, childActionNode, childActionModel.getElement());
			childDeleteCommands.add(command);
		}
		childDeleteCommands.execute();
	}
	
	/**
	 * Needs invokeDeleteCommandsOnPackageChildren to have run first, since that call creates the
	 * compound; GEF undoes the compound in reverse order, restoring actions before their results.
	 */
	protected void invokeUndoDeleteCommandOnPackageChildren(){
		if(!childDeleteCommands.isEmpty()){
			childDeleteCommands.undo();
		}
	}
	
}
