/*
 * Applies an edited copy of an action to the existing action and keeps diagram connections and
 * result nodes in step. A rename disconnects results that targeted the old name and connects those
 * that target the new one; a class change only updates the class. Execute changes the in-memory
 * model only and, when flagged as coming from the flow editor, merges results by queuing create,
 * edit and delete commands and running them together. Redo also writes the name and class into the
 * XML element, and undo restores both from a clone taken at construction.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2DIModelSource;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2MergeSupport;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.commands.CompoundCommand;

public class Struts2ActionEditCommand extends Struts2EditCommand {
	
	/**
	 * The action being edited; every change is made on this object.
	 */
	private Struts2Action  oldAction;
	/**
	 * The edited copy whose name, class and results are applied to oldAction.
	 */
	private Struts2Action  newAction;
	/**
	 * Snapshot taken before any change; undo copies its name and class back.
	 */
	private Struts2Action  oldActionClone;
	private Struts2Package parentPackage;
	
	/**
	 * Result commands built once in execute and replayed as a group by redo and undo.
	 */
	private CompoundCommand resultMergeCommands = new CompoundCommand();
	
	private Struts2MergeSupport mergeSupport = new Struts2MergeSupport();
	
	/**
	 * Defaults to false, so results are merged only when a caller sets this.
	 */
	private boolean operationPerformedFromFlowEditor = false;
	
	public Struts2ActionEditCommand(Struts2Action oldAction, Struts2Action newAction, Struts2Package parentPackage) {
		this.oldAction 		= oldAction;
		this.newAction 		= newAction;
		this.oldActionClone = oldAction.clone();
		this.parentPackage 	= parentPackage;
	}
	
	public boolean isOperationPerformedFromFlowEditor() {
		return operationPerformedFromFlowEditor;
	}

	public void setOperationPerformedFromFlowEditor(
			 boolean operationPerformedFromFlowEditor) {
		
		this.operationPerformedFromFlowEditor = operationPerformedFromFlowEditor;
	}
	
	/**
	 * The model is always updated; the XML name attribute only when changeElement is true, which
	 * is the redo and undo path.
	 */
	private void setOldActionNameTo(String newName, boolean changeElement) {
		oldAction.setName(newName);
		if(changeElement)
			Struts2Tags.setAttrValue(oldAction.getElement(), "name", newName);
	}	
	
	private void setOldActionClassNameTo(String newClassFQName, boolean changeElement) {
		oldAction.setActionClass(newClassFQName);
		if(changeElement)
			Struts2Tags.setAttrValue(oldAction.getElement(), "class", newClassFQName);
	}	
	
	private Struts2DiagramNode getDiagram() {
		return ((Struts2Editor)Struts2EditorUtils.getActiveEditor()).getDiagram();
	}
	
	/**
	 * Returns null when the active diagram has no node for the package.
	 */
	private Struts2ActionNode getActionNode(Struts2Action oldAction, Struts2Package parentPackage) {
		Struts2PackageNode packageNode = getDiagram().getPackageNode(parentPackage);
		if(packageNode != null)
			return packageNode.getChildActionNode(oldAction);
		else
		    return null;	
	}
	
	/**
	 * Walks every package node, action node and result node, keeping results whose target has the
	 * same trimmed name and namespace; an empty namespace still matches, a null one yields
	 * nothing.
	 */
	private List<Struts2ResultNode> getResutNodesReferencingTarget(String actionName, String namespace) {
		
		List<Struts2ResultNode> allResultNodes = new ArrayList<Struts2ResultNode>();
		
		if(Util.isNullOrEmpty(actionName) || (namespace == null))
			return allResultNodes;
		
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
							allResultNodes.add((Struts2ResultNode) resultNode);
					 }
				}
			}
		}
		return allResultNodes;
	}
	
	private List<Struts2ResultNode> getResutNodesReferencingTarget(Struts2Action oldAction, Struts2Package parentPackage) {
		
		String actionName = oldAction.getName();
		String namespace  = parentPackage.getNamespace();
		
		if(Util.isNullOrEmpty(actionName) || (namespace == null))
			return Collections.EMPTY_LIST;
		
		return getResutNodesReferencingTarget(actionName, namespace);
	}
	
	/**
	 * Must run while oldAction still has its old name, because the search uses the current name.
	 */
	private void disconnectReferencesToOldActionName(Struts2Action oldAction, Struts2Package parentPackage) {
		
		List<Struts2ResultNode> allResultNodes = getResutNodesReferencingTarget(oldAction, parentPackage);
		
		for (Struts2ResultNode resultNode : allResultNodes) {
			Struts2ActionNode actionNode = getActionNode(oldAction, parentPackage);
			
			if(resultNode != null && actionNode != null && resultNode.isConnectedTo(actionNode))
				resultNode.disconnect(actionNode);
		}
	}
	
	/**
	 * Runs after the rename, so the search now finds results targeting the new name. Example:
	 * renaming "list" to "listAll" in "/admin" first drops links from results targeting list, then
	 * links results targeting listAll.
	 */
	private void createMissingReferencesToNewActionName(Struts2Action oldAction, Struts2Package parentPackage) {
		
		List<Struts2ResultNode> allResultNodes = getResutNodesReferencingTarget(oldAction, parentPackage);
		
		for (Struts2ResultNode resultNode : allResultNodes) {
			
			Struts2ActionNode actionNode = getActionNode(oldAction, parentPackage);
			
			if(resultNode != null && actionNode != null && resultNode.isNotConnectedTo(actionNode))
				resultNode.connect(actionNode);
		}
	}
	
	private void editActionAttributes(Struts2Action oldAction, Struts2Action newAction, boolean changeElement) {
		
		// Name and class are compared separately; each change marks the model as changed.
		if(!oldAction.getName().equals(newAction.getName())) {
			disconnectReferencesToOldActionName(oldAction, parentPackage);
			setOldActionNameTo(newAction.getName(), changeElement);
			createMissingReferencesToNewActionName(oldAction, parentPackage);
			setModelChanged(true);
		}
		
		if(!oldAction.getActionClass().equals(newAction.getActionClass())) {
			setOldActionClassNameTo(newAction.getActionClass(), changeElement);
			setModelChanged(true);
		}
	}	
	
	private Struts2ActionResult findActionResult(Struts2Action imAction, Struts2ActionResult dirtyResult) {
		return  mergeSupport.findActionResult(imAction, dirtyResult); 
	}
	
	private Struts2ActionResult findActionResult(List<Struts2ActionResult> allResults, Struts2ActionResult dupResult) {
		return  mergeSupport.findActionResult(allResults, dupResult); 
	}
	
	private Struts2PackageNode findPackageNode(Struts2Package imPackage) {
		return Struts2DIModelSource.getPackageNode(imPackage);
	}
	
	private Struts2ActionNode findActionNode(Struts2Action action, Struts2Package parentPackage) {
		return Struts2DIModelSource.getActionNode(action, parentPackage);
	}
	
	/**
	 * Does nothing if either argument is null; otherwise queues, but does not run, a creation
	 * command for a fresh result node.
	 */
	private void createNewResultNode(Struts2ActionResult actionResult, Struts2ActionNode actionNode) {
		
		if(actionResult == null || actionNode == null)
			return ;
		Struts2ResultNode resultNode = new Struts2ResultNode();
		Struts2ResultCreationCommand command = new Struts2ResultCreationCommand(actionNode, resultNode);
		command.setNewActionResult(actionResult);
		resultMergeCommands.add(command);
	}
	
	private void mergeActionResultChanges(Struts2ActionResult imResult, Struts2ActionResult dirtyResult, Struts2ActionNode sourceNode) {
		Struts2ResultEditCommand command = new Struts2ResultEditCommand(imResult, dirtyResult);
		command.setActionNode(sourceNode);
		resultMergeCommands.add(command);
	}	
	
	
	/**
	 * Queues a delete command for each old result with no match in the edited action's list; the
	 * package, action and result nodes must all exist in the diagram.
	 */
	private void removeDeletedResults(Struts2Action imAction, Struts2Action dirtyAction, Struts2Package imPackage) {
		
		 for (Struts2ActionResult imResult: imAction.getResults()) {
			 
			 Struts2ActionResult dirtyResult = findActionResult(dirtyAction.getResults(), imResult);
			 
			 if(dirtyResult == null) {
				 Struts2PackageNode parentNode = findPackageNode(imPackage);
				 Struts2ActionNode  actionNode = parentNode.getChildActionNode(imAction);
				 Struts2ResultNode  actionResult = actionNode.getResultNode(imResult);
				 resultMergeCommands.add(new Struts2MergeResultDeleteCommand(actionNode, actionResult, imResult.getElement()));
			}
		}
	}	
 
	/**
	 * Matched results get an edit command and unmatched ones a create command; deletions are
	 * queued after both.
	 */
	private void mergeChildResults(Struts2Action oldAction, Struts2Action newAction) {
		
		 for (Struts2ActionResult dirtyResult: newAction.getResults()) {
			 
			 Struts2ActionResult actionResult = findActionResult(oldAction, dirtyResult);
			 
			 if(actionResult == null) {
				 createNewResultNode(dirtyResult, findActionNode(oldAction, parentPackage));
			 }
			 else {
				 mergeActionResultChanges(actionResult, dirtyResult, findActionNode(oldAction, parentPackage));
			 }
		}
		 removeDeletedResults(oldAction, newAction, parentPackage);
	}
	
	@Override
	public void execute() {
		// Passing false leaves the XML attributes untouched on first run; only redo and undo write
		// them.
		editActionAttributes(oldAction, newAction, false);
		
		if(isOperationPerformedFromFlowEditor()) {
		    mergeChildResults(oldAction, newAction);
		    // Runs the queued result commands in order: creations and edits, then deletions.
		    resultMergeCommands.execute();
	    }
	}

	@Override
	public void redo() {
		editActionAttributes(oldAction, newAction, true);
		
		resultMergeCommands.redo();
	}
	
	
	@Override
	public void undo() {
		// Results are undone before the attributes are restored, the reverse of redo's order.
		resultMergeCommands.undo();
		editActionAttributes(oldAction, oldActionClone, true);
	}

}
