/*
 * Edits an existing Struts2 action result in place so it matches an edited copy, keeping the
 * diagram and, on redo and undo, the backing XML element in step. Each run first copies a changed
 * name, then checks the type. Target edits go either to the web-resource branch or to the action
 * branch; each may drop and redraw the outgoing diagram edge, hand attribute updates to a helper
 * and sync the parameter list, and a changed type is written last. The constructor snapshots the
 * old result as a clone so undo can replay the edit back toward the original values. setActionNode
 * must be called before execute, since the source node and package lookups go through the parent
 * action.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.Struts2Project;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.model.di.Struts2WebResourceNode;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2ModelRoot;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;
import com.privavik.eclipse.struts2.wizard.Struts2WebResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.w3c.dom.Element;

public class Struts2ResultEditCommand extends Struts2EditCommand {

	/**
	 * Result being edited; every change is applied to this object itself.
	 */
	private Struts2ActionResult oldActionResult;
	/**
	 * Edited copy whose values execute and redo copy onto oldActionResult.
	 */
	private Struts2ActionResult newActionResult;
	/**
	 * Snapshot of oldActionResult taken before any edit, used by undo as the values to restore.
	 */
	private Struts2ActionResult oldActionResultClone;
	/**
	 * Action that owns the result; it supplies the result's diagram node and the package used for
	 * the default type and for action lookups without a namespace. Null until setActionNode is
	 * called.
	 */
	private Struts2ActionNode parentAction;
	/**
	 * Last edge disconnected by one of the remove methods; stays null if none was.
	 */
	private Struts2GraphEdge removedconnection;

	public Struts2ResultEditCommand(Struts2ActionResult oldActionResult,
			Struts2ActionResult newActionResult) {
		this.oldActionResult = oldActionResult;
		this.newActionResult = newActionResult;
		// Taken here so the snapshot holds the state before execute mutates oldActionResult in
		// place.
		this.oldActionResultClone = oldActionResult.cloneResult();
	}

	public void setActionNode(Struts2ActionNode parentAction) {
		this.parentAction = parentAction;
	}

	/**
	 * With changeElement the XML name attribute is rewritten as well as the model name.
	 */
	private void setOldResultNameTo(String newName, boolean changeElement) {
		this.oldActionResult.setName(newName);
		if (changeElement) {
			Struts2Tags.setAttrValue(oldActionResult.getElement(), "name",
					newName);
		}
	}

	/**
	 * Resolves an empty or <default> type before storing it. It becomes the parent package's
	 * default result type when the project defines one other than dispatcher, and dispatcher
	 * otherwise. For example, with a package default of stream, <default> is stored as stream;
	 * with no project or no package default it is stored as dispatcher. Any other value is stored
	 * unchanged.
	 */
	private void setOldResultTypeTo(String newType, boolean changeElement) {
		Struts2Project project = Struts2EditorUtils.getStruts2Project();
		if (project != null) {
			// The package name is trimmed before lookup; parentAction must already be set here.
			String defaultResultTypeName = project
					.getDefaultResultType(parentAction.getParentNode().getName().trim());
			if (defaultResultTypeName == null
					|| defaultResultTypeName.equals("dispatcher")) {
				if (Util.isNullOrEmpty(newType) || newType.equals("<default>"))
					newType = "dispatcher";
			} else {
				if (Util.isNullOrEmpty(newType) || newType.equals("<default>"))
					newType = defaultResultTypeName;
			}
		} else {
			if (Util.isNullOrEmpty(newType) || newType.equals("<default>"))
				newType = "dispatcher";
		}
		oldActionResult.setType(newType);
		if (changeElement) {
			Struts2Tags.setAttrValue(oldActionResult.getElement(), "type",
					newType);
		}
	}

	/**
	 * Null-aware comparison: the name has changed when exactly one side is null or both are
	 * present and differ; two nulls count as unchanged.
	 */
	private boolean resultParamActionNameChanged(
			Struts2ActionResult oldResult, Struts2ActionResult newResult) {
		String oldActionName = oldResult.getResultActionName();
		String newActionName = newResult.getResultActionName();

		if (oldActionName == null && newActionName != null) {
			return true;
		} else if (newActionName == null && oldActionName != null) {
			return true;
		} else if (oldActionName == null && newActionName == null) {
			return false;
		} else {
			if (!oldActionName.equals(newActionName)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Same null-aware rule as resultParamActionNameChanged, applied to the namespace.
	 */
	private boolean resultParamActionNamespaceChanged(
			Struts2ActionResult oldResult, Struts2ActionResult newResult) {
		String oldActionNamespace = oldResult.getResultActionNamespace();
		String newActionNamespace = newResult.getResultActionNamespace();

		if (oldActionNamespace == null && newActionNamespace != null) {
			return true;
		} else if (newActionNamespace == null && oldActionNamespace != null) {
			return true;
		} else if (newActionNamespace == null && oldActionNamespace == null) {
			return false;
		} else {
			if (!oldActionNamespace.equals(newActionNamespace)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Reports a change only when the old result targets an action: true if the new one also does
	 * with a different name or namespace, or if it no longer targets an action. An old non-action
	 * result gives false even when the new one targets an action.
	 */
	private boolean resultParamActionChanged(Struts2ActionResult oldResult,
			Struts2ActionResult newResult) {
		if (oldResult.isTargetAction() && newResult.isTargetAction()) {
			if (resultParamActionNameChanged(oldResult, newResult)
					|| resultParamActionNamespaceChanged(oldResult, newResult)) {
				return true;
			} else {
				return false;
			}
		} else if (oldResult.isTargetAction() && !newResult.isTargetAction()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Casts the active editor to Struts2Editor, so any other kind of active editor makes this
	 * fail.
	 */
	private Struts2DiagramNode getDiagram() {
		Struts2Editor editor = (Struts2Editor) Struts2EditorUtils
				.getActiveEditor();
		return editor.getDiagram();
	}

	/**
	 * Returns null without a diagram lookup when either the name or the path is missing.
	 */
	private Struts2WebResourceNode getWebresourceNode(String name, String path) {
		if (name == null || path == null) {
			return null;
		} else {
			return getDiagram().getWebresourceNode(name, path);
		}
	}

	/**
	 * Searches the package for the given namespace, or the parent action's own package when
	 * namespace is null. A missing package gives null, and any NullPointerException along the way
	 * is logged and also turned into null.
	 */
	private Struts2ConnectableNode getActionNode(String actionName,
			String namespace) {
		
		try {
		if (actionName == null) {
			return null;
		} else {
			Struts2GraphNode packageNode = (namespace != null ? getDiagram()
					.getPackageNode(namespace) : parentAction.getParentNode());
			if (packageNode == null)
				return null;
			return (Struts2ConnectableNode) packageNode
					.getChildNode(actionName);
		}
		} catch (NullPointerException e) {
			Struts2Core.getDefault().log("Error getting action node", e);
			return null;
		}
	}
	/**
	 * Diagram node drawing this result inside the parent action; new connections start from it.
	 */
	private Struts2ResultNode getSourceNode(Struts2ActionResult result) {
		return parentAction.getResultNode(result);
	}

	/**
	 * Creates a 150 by 55 web resource node at the default point for a path not yet on the
	 * diagram. Its model is registered both as a diagram child and under the diagram's root
	 * semantic model, so the two stay matched.
	 */
	private Struts2ConnectableNode createNewTargetNode(
			Struts2ActionResult newResult) {
		Struts2ConnectableNode targetNode = new Struts2WebResourceNode(
				newResult.getResultName2(), new Point(), new Dimension(150, 55));
		Struts2WebResource newTargetModel = new Struts2WebResource();
		newTargetModel.setName(newResult.getResultName2());
		newTargetModel.setPath(newResult.getResultPath2());
		targetNode.setSemanticModel(newTargetModel);
		getDiagram().addChildNode(targetNode);
		((Struts2ModelRoot) getDiagram().getSemanticModel())
				.addChild(newTargetModel);
		targetNode.setParentNode(getDiagram());
		return targetNode;
	}

	/**
	 * Connects the result's node to its new target. The target is an existing action node, or a
	 * web resource node that is created when it is not found and the new path is non-empty.
	 * Nothing is connected when no target is found, such as an action absent from its package.
	 */
	private void addNewConnectionEdge(Struts2ActionResult oldResult,
			Struts2ActionResult newResult) {
		Struts2ConnectableNode sourceNode = getSourceNode(oldResult);
		Struts2ConnectableNode targetNode = null;

		if (newResult.isTargetAction()) {
			targetNode = getActionNode(newResult.getResultActionName(),
					newResult.getResultActionNamespace());
		} else if (newResult.isTargetWebResource()) {
			targetNode = getWebresourceNode(newResult.getResultName2(),
					newResult.getResultPath2());
			if (targetNode == null
					&& !Util.isNullOrEmpty(newResult.getResultPath2()))
				targetNode = createNewTargetNode(newResult);
		}

		if (targetNode != null)
			sourceNode.connect(targetNode);
	}

	/**
	 * Same as addNewConnectionEdge, but checks the web-resource target before the action target,
	 * so a result reporting both connects to the web resource.
	 */
	private void addNewActionConnectionEdge(Struts2ActionResult oldResult,
			Struts2ActionResult newResult) {
		Struts2ConnectableNode sourceNode = getSourceNode(oldResult);
		Struts2ConnectableNode targetNode = null;

		if (newResult.isTargetWebResource()) {
			targetNode = getWebresourceNode(newResult.getResultName2(),
					newResult.getResultPath2());
			if (targetNode == null
					&& !Util.isNullOrEmpty(newResult.getResultPath2()))
				targetNode = createNewTargetNode(newResult);
		} else if (newResult.isTargetAction()) {
			targetNode = getActionNode(newResult.getResultActionName(),
					newResult.getResultActionNamespace());
		}

		if (targetNode != null)
			sourceNode.connect(targetNode);
	}

	/**
	 * Disconnects only when the source is already connected to the web resource named by the old
	 * result; the edge taken is the first of the source's outgoing connections.
	 */
	private void removeConnectionEdge(Struts2ActionResult oldResult) {
		Struts2ConnectableNode sourceNode = getSourceNode(oldResult);
		Struts2ConnectableNode targetNode = getWebresourceNode(
				oldResult.getResultName2(), oldResult.getResultPath2());

		if (targetNode != null && sourceNode.isConnectedTo(targetNode)) {
			removedconnection = sourceNode.getSourceConnections().get(0);
			if (removedconnection != null)
				removedconnection.disconnect();
		}
	}

	/**
	 * Counterpart of removeConnectionEdge for a result whose old target is an action node.
	 */
	private void removeActionConnectionEdge(Struts2ActionResult oldResult) {
		Struts2ConnectableNode sourceNode = getSourceNode(oldResult);
		Struts2ConnectableNode targetNode = getActionNode(
				oldResult.getResultActionName(),
				oldResult.getResultActionNamespace());

		if (targetNode != null && sourceNode.isConnectedTo(targetNode)) {
			removedconnection = sourceNode.getSourceConnections().get(0);
			if (removedconnection != null)
				removedconnection.disconnect();
		}
	}
	
	/**
	 * Hands action attribute updates to a helper built from the same pair of results.
	 */
	private void applyEditedActionParamChanges(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		new Struts2ResultActionEditCommandHelper(oldResult, newResult)
				.applyEditedActionAttrChanges(oldResult, newResult,
						changeElement);
	}

	/**
	 * Treats a null on either side as unchanged and otherwise compares trimmed text, so " a "
	 * against "a" is no change.
	 */
	private boolean isAttributeChanged(String originalAttr, String newAttr) {
		if (originalAttr == null || newAttr == null) {
			return false;
		} else {
			originalAttr = originalAttr.trim();
			newAttr = newAttr.trim();
			return !originalAttr.equals(newAttr);
		}
	}

	/**
	 * Decides whether the location path differs. With both paths non-empty, an invalid new path is
	 * logged and reported as unchanged; otherwise the trimmed paths are compared. Without two
	 * non-empty paths, a null on either or both sides counts as changed, while an empty old path
	 * with a non-null new path falls through to false.
	 */
	private boolean resultPathChanged(Struts2ActionResult oldResult,
			Struts2ActionResult newResult) {
		String oldResultPath = oldResult.getResultPath2();
		String newResultPath = newResult.getResultPath2();

		if (!Util.isNullOrEmpty(oldResultPath)
				&& !Util.isNullOrEmpty(newResultPath)) {

			if (newResult.isValidPath(newResultPath)) {
				oldResultPath = oldResultPath.trim();
				newResultPath = newResultPath.trim();
				return isAttributeChanged(oldResultPath, newResultPath);
			} else {
				Struts2Core
						.getDefault()
						.log(Messages.Struts2ResultCreationCommand_Unable_to_create_graphical_repres_error_msg
								+ newResultPath);
				return false;
			}
		} else {
			if (oldResultPath != null && newResultPath == null) {
				return true;
			} else if (oldResultPath == null && newResultPath != null) {
				return true;
			} else if (oldResultPath == null && newResultPath == null) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Delegates to a helper constructed from the command's own result fields, while the arguments
	 * given here are passed to its apply method.
	 */
	private void applyEditedLocationAttrChanges(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		new Struts2ResultLocationEditCommandHelper(oldActionResult,
				newActionResult).applyEditedLocationAttrChange(oldResult,
				newResult, changeElement);
	}

	/**
	 * Both comparisons use trimmed text and expect non-null names and values; a null throws
	 * NullPointerException.
	 */
	private boolean resultNameIsSame(Struts2ResultParam oldParam,
			Struts2ResultParam resultNewParam) {
		return oldParam.getName().trim().equals(resultNewParam.getName().trim());
	}

	private boolean resultValueIsSame(Struts2ResultParam oldParam,
			Struts2ResultParam resultNewParam) {
		return oldParam.getValue().trim()
				.equals(resultNewParam.getValue().trim());
	}

	/**
	 * Returns true when no parameter of newResult has the same trimmed name and value as oldParam,
	 * meaning oldParam is gone from the edit. A parameter whose value alone changed therefore
	 * counts as removed here and as added by addNewResultParam.
	 */
	private boolean removeOldResultParam(Struts2ResultParam oldParam,
			Struts2ActionResult newResult) {
		boolean paramRemoved = true;

		for (Iterator iterator = newResult.getParameters().iterator(); iterator
				.hasNext();) {
			Struts2ResultParam resultNewParam = (Struts2ResultParam) iterator
					.next();

			if (resultNameIsSame(oldParam, resultNewParam)
					&& resultValueIsSame(oldParam, resultNewParam))
				return false;
		}

		return paramRemoved;
	}

	/**
	 * Same test in reverse: the parameter is added when oldResult holds none with the same name
	 * and value.
	 */
	private boolean addNewResultParam(Struts2ResultParam newParam,
			Struts2ActionResult oldResult) {
		return removeOldResultParam(newParam, oldResult);
	}

	private void editResultLocationParameters(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		// Copied first because matched entries are removed from oldResult's own list during the
		// loop.
		List<Struts2ResultParam> oldResultParams = new ArrayList<Struts2ResultParam>(
				oldResult.getParameters());
		for (Struts2ResultParam oldResultParam : oldResultParams) {
			// Location and <default> entries are skipped in both loops and left as they are.
			if (!oldResultParam.getName().trim().equals("location")
					&& !oldResultParam.getName().trim().equals("<default>"))
				if (removeOldResultParam(oldResultParam, newResult)) {
					oldResult.getParameters().remove(oldResultParam);
					// With changeElement the matching XML param element is detached from the
					// result element too.
					if (changeElement)
						oldResult.getElement().removeChild(
								oldResultParam.getElement());
				}
		}

		// New parameter objects are added themselves, not copies, so oldResult then shares them
		// with newResult.
		for (Struts2ResultParam newResultParam : newResult.getParameters()) {
			if (!newResultParam.getName().trim().equals("location") && 
					!newResultParam.getName().trim().equals("<default>")) {
				if (addNewResultParam(newResultParam, oldResult)) {
					oldResult.getParameters().add(newResultParam);
					if (changeElement) {
						// The added element gets its name attribute and text set before being
						// appended to the result element.
						Element newParam = newResultParam.getElement();
						Struts2Tags.setAttrValue(newParam, "name",
								newResultParam.getName());
						Struts2Tags.setNodeValue(newParam,
								newResultParam.getValue());
						oldResult.getElement().appendChild(newParam);
					}
				}
			}
		}
	}

	/**
	 * Same sync as editResultLocationParameters, but it skips actionName and namespace and finally
	 * copies the default parameter settings from newResult.
	 */
	private void editResultActionParameters(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		List<Struts2ResultParam> oldResultParams = new ArrayList<Struts2ResultParam>(
				oldResult.getParameters());
		for (Struts2ResultParam oldResultParam : oldResultParams) {
			if (!(oldResultParam.getName().trim().equals("actionName")
					|| oldResultParam.getName().trim().equals("namespace")))
				if (removeOldResultParam(oldResultParam, newResult)) {
					oldResult.getParameters().remove(oldResultParam);
					if (changeElement)
						oldResult.getElement().removeChild(
								oldResultParam.getElement());
				}
		}

		for (Struts2ResultParam newResultParam : newResult.getParameters()) {
			if (!(newResultParam.getName().trim().equals("actionName")
					|| newResultParam.getName().trim().equals("namespace")))
				if (addNewResultParam(newResultParam, oldResult)) {
					oldResult.getParameters().add(newResultParam);
					if (changeElement) {
						Element newParam = newResultParam.getElement();
						Struts2Tags.setAttrValue(newParam, "name",
								newResultParam.getName());
						Struts2Tags.setNodeValue(newParam,
								newResultParam.getValue());
						oldResult.getElement().appendChild(newParam);
					}
				}
		}
		
		// Copied every time, even when no parameter changed.
		oldResult.setDefaultRemovedParam(newResult.getDefaultRemovedParam());
		oldResult.setDefaultParamName(newResult.getDefaultParamName());
	}

	/**
	 * On a path change the old edge is dropped, the new one drawn, the helper applies the location
	 * attribute, parameters are synced and the model is flagged changed. Otherwise only parameters
	 * are synced, which does not flag the model by itself.
	 */
	private void editResultLocationAttribute(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		if (resultPathChanged(oldResult, newResult)) {
			removeConnectionEdge(oldResult);
			addNewConnectionEdge(oldResult, newResult);
			applyEditedLocationAttrChanges(oldResult, newResult, changeElement);
			editResultLocationParameters(oldResult, newResult, changeElement);
			setModelChanged(true);
		} else {
			editResultLocationParameters(oldResult, newResult, changeElement);
		}
	}

	/**
	 * Action-target counterpart of editResultLocationAttribute, keyed on resultParamActionChanged.
	 */
	private void editResultActionAttribute(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		if (resultParamActionChanged(oldResult, newResult)) {
			removeActionConnectionEdge(oldResult);
			addNewActionConnectionEdge(oldResult, newResult);
			applyEditedActionParamChanges(oldResult, newResult, changeElement);
			editResultActionParameters(oldResult, newResult, changeElement);
			setModelChanged(true);
		} else {
			editResultActionParameters(oldResult, newResult, changeElement);
		}
	}

	/**
	 * The old target decides first: an old web-resource result always takes the location branch
	 * and an old action result the action branch, whatever the new result targets. Only when the
	 * old result targets neither does the new result's target decide, and if neither result
	 * targets anything nothing happens.
	 */
	private void editResultTargetArrtibute(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		if (oldResult.isTargetWebResource()) {
			editResultLocationAttribute(oldResult, newResult, changeElement);
		} else if (oldResult.isTargetAction()) {
			editResultActionAttribute(oldResult, newResult, changeElement);
		} else if (!oldResult.isTargetWebResource()
				&& newResult.isTargetWebResource()) {
			editResultLocationAttribute(oldResult, newResult, changeElement);
		} else if (!oldResult.isTargetAction() && newResult.isTargetAction()) {
			editResultActionAttribute(oldResult, newResult, changeElement);
		}
	}

	/**
	 * The name is written only when both names are non-null and differ after trimming; the
	 * untrimmed new name is what gets stored.
	 */
	private void verifyNameAttributeChange(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		if (isAttributeChanged(oldResult.getName(), newResult.getName())) {
			setOldResultNameTo(newResult.getName(), changeElement);
			setModelChanged(true);
		}
	}

	/**
	 * Target edits run in both branches and run before the type is written, so they see oldResult
	 * with its previous type; only a type change flags the model here.
	 */
	private void verifyTypeAttributeChange(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		if (isAttributeChanged(oldResult.getType(), newResult.getType())) {
			editResultTargetArrtibute(oldResult, newResult, changeElement);
			setOldResultTypeTo(newResult.getType(), changeElement);
			setModelChanged(true);
		} else {
			editResultTargetArrtibute(oldResult, newResult, changeElement);
		}
	}

	/**
	 * The name is applied before the type and target.
	 */
	private void editResultAttributes(Struts2ActionResult oldResult,
			Struts2ActionResult newResult, boolean changeElement) {
		verifyNameAttributeChange(oldResult, newResult, changeElement);
		verifyTypeAttributeChange(oldResult, newResult, changeElement);
	}

	/**
	 * Passes false, so the steps in this class change the model and diagram but skip XML element
	 * edits.
	 */
	@Override
	public void execute() {
		editResultAttributes(oldActionResult, newActionResult, false);
	}

	/**
	 * Repeats the edit with changeElement true, so the XML elements are changed as well.
	 */
	@Override
	public void redo() {
		editResultAttributes(oldActionResult, newActionResult, true);
	}

	/**
	 * Replays the edit toward the snapshot taken at construction, writing the XML elements too.
	 */
	@Override
	public void undo() {
		editResultAttributes(oldActionResult, oldActionResultClone, true);
	}
}
