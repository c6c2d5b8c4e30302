/*
 * Creates an action inside a package on the diagram, keeping the XML element, the diagram node
 * tree and the package model in step. Execute takes the action from a wizard unless one was set,
 * uses the DOM parent of its element as parent element, and resolves the parent package node,
 * creating a package through a nested command when none matches. It then links existing results
 * that already target the action, and for flow-editor use runs one result creation command per
 * action result. Redo and undo replay the action insertion, the nested package command and the
 * queued result commands.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.wizard.NewStruts2ActionWizard;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2WizardInvocationHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.CompoundCommand;
import org.w3c.dom.Element;

public class Struts2ActionCreationCommand extends Struts2CreationCommand { 
	
	/**
	 * The wizard receives the value from the constructor or setter; execute then replaces it with
	 * the DOM parent of the new action's element.
	 */
	private Element parentElement;
	private Element childElement;
	
	private Struts2Action newAction;
	/**
	 * Set only when execute had to create a package for the action; redo and undo replay it when
	 * non-null.
	 */
	private Struts2PackageCreationCommand newPackageCreationCommand;
	
	
	/**
	 * Zero bounds shared by every instance: the two-argument constructor uses them, and
	 * resetChildLocaton moves the child to their origin (0, 0).
	 */
	private static Rectangle DEFAULT_CONSTRAINTS = new Rectangle(0, 0, 0, 0);
	
	private CompoundCommand commands = new CompoundCommand();
	
	/**
	 * When false, execute creates no result nodes for the action's results.
	 */
	private boolean operationPerformedFromFlowEditor = true;
	
	public Struts2ActionCreationCommand(Struts2GraphNode parent, Struts2GraphNode child, Rectangle constraints) {
		super(parent, child, constraints.getLocation(), constraints.getSize());
		initializeParentElement();
	}
	
	/**
	 * Runs from the constructor, where parentElement is still null; it takes the parent package
	 * model's element when both the parent node and its model exist, and otherwise leaves it null.
	 */
	private void initializeParentElement() {
		if(parentElement == null && parentNode != null) {
			Struts2Package semanticModel = (Struts2Package) parentNode.getSemanticModel();
			if(semanticModel != null)
				parentElement = semanticModel.getElement();
		}
	}
	
	public Struts2ActionCreationCommand(Struts2GraphNode parent, Struts2GraphNode child) {
		this(parent, child, DEFAULT_CONSTRAINTS);
	}
	
	public boolean isOperationPerformedFromFlowEditor() {
		return operationPerformedFromFlowEditor;
	}

	public void setOperationPerformedFromFlowEditor(boolean operationPerformedFromFlowEditor) {
		this.operationPerformedFromFlowEditor = operationPerformedFromFlowEditor;
	}

	public void setParentElement(Element parentElement) {
		this.parentElement = parentElement;
	}
	
	public Struts2Action getNewAction() {
		return newAction;
	}


	public void setNewAction(Struts2Action newAction) {
		this.newAction = newAction;
	}

	private Struts2DiagramNode getDiagram() {
		return (Struts2DiagramNode) parentNode.getParentNode();
	}
	
	private String getPackageNamespace() {
		return getParentSemanticModel().getNamespace();
	}
	
	/**
	 * Walks every package node, each action node in it and each result node under that, keeping
	 * results whose model targets an action with the same trimmed name and namespace. Example: a
	 * result targeting " save " in "/shop" matches actionName "save" with namespace "/shop ". A
	 * name rejected by Util.isNullOrEmpty or a null namespace yields an empty list; an empty
	 * namespace is still matched.
	 */
	private List<Struts2ResultNode> findResultsReferencingTarget(String actionName, String namespace) {
		
		List<Struts2ResultNode> allResults = new ArrayList<Struts2ResultNode>();
		
		if(Util.isNullOrEmpty(actionName) || (namespace == null))
			return allResults;
		
		actionName = actionName.trim();
		namespace  = namespace.trim();
		
		List<Struts2PackageNode> allPackageNodes = getDiagram().getPackageNodes();
		
		for (Struts2PackageNode packageNode : allPackageNodes) {
			
			List<Struts2GraphNode> actionNodes = packageNode.getChildNodes();
			
			for (Struts2GraphNode actionNode : actionNodes) {
				
				List<Struts2GraphNode> resultNodes = actionNode.getChildNodes();
				
				 for (Struts2GraphNode resultNode : resultNodes) {
					
					 Struts2ActionResult actionResult = (Struts2ActionResult) resultNode.getSemanticModel();
					 
					 if(actionResult.isTargetAction()) {
						 
						 String aName = actionResult.getResultActionName();
						 String aNamespace = actionResult.getResultActionNamespace();
						 
						 if(Util.isNullOrEmpty(aName) || aNamespace == null)
							 continue; 

						aName = aName.trim();
						aNamespace = aNamespace.trim();
						 
						if(actionName.equals(aName) && namespace.equals(aNamespace))
							allResults.add((Struts2ResultNode) resultNode);
					 }
				}
			}
		}
		return allResults;
	}
	
	/**
	 * Connects each found result to the new action node, skipping those already connected, so no
	 * duplicate links are added.
	 */
	private void createMissingConnectionsToAction() {
		
		String actionName      = newAction.getName(); 
		String actionNamespace = getPackageNamespace();
		
		if(Util.isNullOrEmpty(actionName) || actionNamespace == null)
			return;
		
		List<Struts2ResultNode> allResults = findResultsReferencingTarget(actionName, actionNamespace);
		
		 for (Struts2ResultNode resultNode : allResults) {
			 Struts2ResultNode sourceNode = resultNode;
			 if(sourceNode != null && sourceNode.isNotConnectedTo((Struts2ActionNode) childNode))
					 sourceNode.connect((Struts2ActionNode) childNode);
		}
		
	}
	
	/**
	 * A null wizard signals cancellation; the exception stops execute before any model is touched.
	 */
	private void abortOperationIfWizardCancelled(NewStruts2ActionWizard newActionWizard) {
		if(newActionWizard == null)
			throw new OperationCanceledException();
	}
	
	private Struts2Package getParentSemanticModel() {
		return (Struts2Package) parentNode.getSemanticModel();
	}
	
	@Override
	protected void initSemanticModel(Object semanticModel) {
		getParentSemanticModel().addAction((Struts2Action) semanticModel);
	}
	
	/**
	 * Needs newAction to be set; both elements come from the action's own DOM element.
	 */
	private void initializeSemanticModelElements() {
		childElement  = newAction.getElement();
		parentElement = (Element) childElement.getParentNode();
	}
	
	private NewStruts2ActionWizard invokeNewActionWizard() {
		NewStruts2ActionWizard newActionWizard = Struts2WizardInvocationHelper.invokeActionWizard(parentElement);
		abortOperationIfWizardCancelled(newActionWizard);
		return newActionWizard;
	}

	private void initializeNewAction() {
		NewStruts2ActionWizard actionWizard = invokeNewActionWizard();
		newAction = actionWizard.getStruts2Action();
	}
	
	private void initializeIncrementalLayoutMode() {
		((Struts2Editor)Struts2EditorUtils.getActiveEditor()).setLayoutModelIncremental();
	}
	
	/**
	 * Switches the active editor to incremental layout, then makes a new package node the
	 * parentNode and runs a package creation command for the action's new package.
	 */
	private void invokeNewPackageCreationCommand() {
		initializeIncrementalLayoutMode();
		Struts2DiagramNode diagram = ((Struts2Editor)Struts2EditorUtils.getActiveEditor()).getDiagram();
		newPackageCreationCommand = new Struts2PackageCreationCommand(diagram, parentNode = new Struts2PackageNode());
		newPackageCreationCommand.setNewPackage(getNewAction().getNewPackage());
		Struts2CommandHelper.executeCommand(newPackageCreationCommand); 
	}
	
	/**
	 * Looks up the node for parentElement in the active editor's diagram; when none exists, the
	 * package is created.
	 */
	private void initializeParentNode() {
		Struts2DiagramNode diagram = ((Struts2Editor)Struts2EditorUtils.getActiveEditor()).getDiagram();
		parentNode                 = diagram.getpackageNode(parentElement);
		if(parentNode == null)
			invokeNewPackageCreationCommand();
	}
	
	private void reInitializeParetNode() {
		initializeParentNode();
	}
	
	private void resetChildLocaton() {
		childNode.setLocation(DEFAULT_CONSTRAINTS.getLocation());
	}
	
	/**
	 * Compares the parent node's trimmed name with the trimmed package name from the wizard.
	 * Example: parent "default" and wizard "admin" differ, so the child returns to (0, 0) and the
	 * parent is resolved again from parentElement.
	 */
	private boolean targetPackageChangedInWizard(String targetPackageName) {
		return !(targetPackageName.equals(newAction.getPackageName().trim()));
	}
	
	private void checkIfPackageChangedInWizard(String targetPackageName) {
		
		if(targetPackageChangedInWizard(targetPackageName)){
			resetChildLocaton();
			reInitializeParetNode();
		}
	}
	
	private void initializeParentNodeIfNeeded() {
		
		if(parentNode == null)
			initializeParentNode();
		else
			checkIfPackageChangedInWizard(parentNode.getName().trim());
		
	}
	
	private void initializeDIModelAttributes() {
		initializeParentNodeIfNeeded();
		initModels(newAction);
	}
	
	/**
	 * Order matters: the action and its element must exist before the parent node is resolved, and
	 * the parent node before the connection search, which reaches the diagram through parentNode.
	 */
	@Override
	public void execute() {
		if(getNewAction() == null)
			initializeNewAction();
		
		initializeSemanticModelElements();
		initializeDIModelAttributes();
		
		createMissingConnectionsToAction();
	    
	    // Each result gets its own node and creation command under the new action node; the
	    // commands run together once all are queued.
	    if(isOperationPerformedFromFlowEditor()) {
		    for (Struts2ActionResult actionResults: getNewAction().getResults()) {
	            Struts2ResultNode resultNode = new Struts2ResultNode();
	            resultNode.setName(actionResults.getName());
	            resultNode.setSemanticModel(actionResults);            
	            Struts2ResultCreationCommand  command = new Struts2ResultCreationCommand(childNode, resultNode);
	            command.setNewActionResult(actionResults);
	            commands.add(command);        
	    	}
           commands.execute();
	    }
			setModelChanged(true);
	}

	@Override
	public void redo() {
		addActionIntoDIAndModel();

		if(newPackageCreationCommand != null)
		   newPackageCreationCommand.redo();

		commands.redo();
	}
	
	/**
	 * Reverses redo: results first, then the action, and the created package last, so each parent
	 * is removed only after what it contains.
	 */
	@Override
	public void undo() {
		commands.undo();
		removeActionFromDIAndModel();
		
		if(newPackageCreationCommand != null)
		   newPackageCreationCommand.undo();
	}
	
	private void addActionIntoDIAndModel() {
		parentElement.appendChild(childElement);
		parentNode.addChildNode(childNode);
		getParentSemanticModel().addAction(newAction);
	}
	
	private void removeActionFromDIAndModel() {
		parentNode.removeChildNode(childNode);
		parentElement.removeChild(childElement);
		getParentSemanticModel().removeAction(newAction);
	}
}
