/*
 * Deletes Struts configuration elements selected in the config editor's outline. setEnabled()
 * records the current structured selection, and execute() acts on the whole recorded list.
 * isEnabled() allows the command only when the outline is the active part and the first selected
 * item is a DOM element other than the root struts element. When the diagram model is to be kept
 * in step, each element is mapped by tag name to its diagram node, and a matching command goes
 * into one CompoundCommand. Otherwise the elements are removed straight from the DOM.
 */
package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.struts2.editor.Struts2ConfigEditor;
import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.commands.Struts2ActionParamDeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2CommandHelper;
import com.privavik.eclipse.struts2.model.commands.Struts2ContainerDeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2DeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2ResultDeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2ResultParamDeleteCommand;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2DIModelSource;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.w3c.dom.Element;

public class Struts2ElementDeleteHandler extends EditStruts2ElementHandler {

	/**
	 * Both fields are set only by setEnabled(). execute() uses the list, while isEnabled() looks
	 * at the first element alone; with the empty default list, execute() does nothing.
	 */
	private Object selectedObject;
	private List selectedObjects = new ArrayList();

	@Override
	public void setEnabled(Object evaluationContext) {
		// Contexts that are not evaluation contexts, and selections that are not structured, leave
		// the previously recorded selection in place.
		if (evaluationContext instanceof IEvaluationContext) {
			IEvaluationContext ctx = (IEvaluationContext) evaluationContext;
			Object selection = ctx.getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);
			if (selection instanceof IStructuredSelection) {
				this.selectedObject = ((IStructuredSelection) selection).getFirstElement();
				this.selectedObjects = ((IStructuredSelection) selection).toList();
			}
		}
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Elements with tags outside these cases add no command. All gathered commands run
		// together in one executeCommand call.
		if(Struts2EditorUtils.isModifyDIModel()) {				
			CompoundCommand commands = new CompoundCommand();
			for(Object selection : selectedObjects) {
				if (selection instanceof Element) {
					Element selElement = (Element)selection;
					String tagName = selElement.getTagName();
					String elementName = selElement.getAttribute("name");
					if(tagName.equals("package")) {						
						deletePackage(selElement, commands);
					} else if(tagName.equals("action")) {
						deleteAction(selElement, commands);
					} else if(tagName.equals("include")) {
						deleteInclude(selElement, commands);
					} else if(tagName.equals("result")) {						
						deleteResult(selElement, elementName, commands);
					} else if(tagName.equals("param")) {						
						Element parentElement = (Element)selElement.getParentNode();
						// A param directly under an action gets the action param command. Any
						// other param is treated as a result param and is skipped unless its
						// grandparent is an action inside a package.
						if(parentElement.getLocalName().equals("action"))						
							deleteActionParam(selElement, elementName, commands);
						else
							deleteParam(selElement, elementName, commands);
					}
				}
			}
			if(!commands.isEmpty())
				Struts2CommandHelper.executeCommand(commands);
		} else {
			deleteElements(selectedObjects);
		}
		return null;
	}

	private Struts2DiagramNode getDiagram() {
		return Struts2DIModelSource.getDiagram();
	}

	private Struts2PackageNode getPackageNode(Element packageElement) {
		return getDiagram().getpackageNode(packageElement);
	}

	private Struts2GraphNode getIncludeNode(Element includeElement) {
		return getDiagram().getIncludeNode(includeElement);
	}

	private void deletePackage(Element packageElement,
			CompoundCommand commands) {
		// Packages sit directly under the diagram node, so the diagram is passed as the parent.
		deleteContainer(getDiagram(), getPackageNode(packageElement), commands);
	}

	private void deleteAction(Element actionElement,
			CompoundCommand commands) {
		// The action's DOM parent is resolved as a package element, and that package node supplies
		// the action node.
		Struts2PackageNode packageNode = getPackageNode((Element)actionElement.getParentNode());
		deleteContainer(packageNode, packageNode.getActionNode(actionElement), commands);
	}
	
	private void deleteInclude(Element includeElement,
			CompoundCommand commands) {
		// Includes are deleted with a plain delete command built from the model, not through an
		// edit part.
		commands.add(new Struts2DeleteCommand(getDiagram(), getIncludeNode(includeElement), includeElement));
	}

	private void deleteResult(Element actionResult, String resulName,
			CompoundCommand commands) {
		// Walks up the DOM from result to action to package, then back down the model from package
		// node to action node to result node. If the package or action node is missing, nothing is
		// added.
		Element actionElement = (Element) actionResult.getParentNode();
		Element packageElement = (Element)actionElement.getParentNode();
		Struts2PackageNode packageNode = getPackageNode(packageElement);
		Struts2ActionNode actionNode = packageNode == null ? null : packageNode.getActionNode(actionElement);
		if(actionNode == null)
			return;
		Struts2GraphNode resultNode = actionNode.getResultNode(actionResult);		
		commands.add(new Struts2ResultDeleteCommand(actionNode, resultNode, actionResult));
	}

	private void deleteActionParam(Element selElement, String elementName,
			CompoundCommand commands) {
		// The param is removed through its action node; no graph node is looked up for the param
		// itself.
		Element actionElement = (Element) selElement.getParentNode();
		Element packageElement = (Element)actionElement.getParentNode();
		Struts2PackageNode packageNode = getPackageNode(packageElement);
		Struts2ActionNode actionNode = packageNode.getActionNode(actionElement);
		if(actionNode != null)
			commands.add(new Struts2ActionParamDeleteCommand(
					actionNode, selElement));
		
	}
	
	private void deleteParam(Element selElement, String elementName,
			CompoundCommand commands) {
		// Three levels up the DOM, as in package > action > result > param. Any model lookup that
		// yields null, or a param the result node does not know, ends the method without a
		// command.
		Element resultElement = (Element) selElement.getParentNode();		
		Element actionElement = (Element) resultElement.getParentNode();		
		Element packageElement = (Element)actionElement.getParentNode();
		Struts2PackageNode packageNode = getPackageNode(packageElement);
		Struts2ActionNode actionNode = packageNode == null ? null : packageNode.getActionNode(actionElement);
		Struts2ResultNode resultNode = actionNode == null ? null : actionNode.getResultNode(resultElement);
		if(resultNode == null)
			return;
		Struts2ResultParam resultParam = resultNode.getResultParam(selElement);
		if(resultParam != null)
			commands.add(new Struts2ResultParamDeleteCommand(resultNode, resultParam, selElement));
	}

	private void deleteContainer(Struts2GraphNode parentNode,
			Struts2GraphNode childNode, CompoundCommand commands) {
		// parentNode is used only in this null check; the command itself is built from the child's
		// edit part.
		if (childNode == null || parentNode == null) {			
			return;
		}		
		Struts2Editor activeEditor = Struts2DIModelSource.getStruts2Editor();
        // The active Struts 2 editor's registry is keyed by model node. A node without an edit
        // part in that viewer adds nothing.
        GraphicalEditPart containerEP = (GraphicalEditPart) activeEditor.getViewer().getEditPartRegistry().get(childNode);
        if(containerEP != null)        
        	commands.add(new Struts2ContainerDeleteCommand(containerEP));
	}

	private void deleteElement(Element elementToDelete) {	
		// This path edits the DOM directly, outside any command, and leaves an element without a
		// parent untouched.
		Element parentElement = (Element)elementToDelete.getParentNode();
		if(parentElement != null)
		   parentElement.removeChild(elementToDelete);
	}
	
	private void deleteElements(List selectedObjects) {
		for(Object selection : selectedObjects) {
			if (selection instanceof Element) {
				Element selElement = (Element)selection;
				deleteElement(selElement);
			}
		}
		
	}

    @Override
    public boolean isEnabled() {
		// Example: with a Struts2ConfigEditor active and the outline focused, selecting a package
		// enables the command, while selecting the root struts element disables it.
		IEditorPart editorPart = UIUtil.getActiveWorkbenchWindow()
				.getActivePage().getActiveEditor();
		if (editorPart instanceof Struts2ConfigEditor){
			IWorkbenchPart activePart = UIUtil.getActiveWorkbenchWindow()
					.getActivePage().getActivePart();
			if (activePart instanceof ContentOutline) {
				if (selectedObject instanceof Element) {
					Element element = (Element) selectedObject;
					if (!element.getTagName().equals("struts")) { //$NON-NLS-1$
						return true;
					}
				}
			}
        }
        return false;
    }

}
