/*
 * Creates a result under an action on the Struts 2 diagram as an undoable command. execute takes
 * the result from the wizard unless one was set beforehand, and reads the XML parent from the
 * result's element. When no parent node was given, it resolves the action node from that element,
 * then registers the child node and model. It then connects the result node to its target action
 * or web resource node, creating a web resource node if none matches. undo disconnects the result
 * node's first outgoing edge and removes the node, element and model entry; redo puts them back
 * and reconnects the same edge.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.model.di.Struts2WebResourceNode;
import com.privavik.eclipse.struts2.wizard.NewStruts2ResultWizard;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Element;
import com.privavik.eclipse.struts2.wizard.Struts2ModelRoot;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;
import com.privavik.eclipse.struts2.wizard.Struts2WebResource;
import com.privavik.eclipse.struts2.wizard.Struts2WizardInvocationHelper;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.w3c.dom.Element;

public class Struts2ResultCreationCommand extends Struts2CreationCommand {

	/**
	 * Set either through setNewActionResult before execute or by the wizard during execute; its
	 * element supplies childElement.
	 */
	private Struts2ActionResult newActionResult;

	private Element parentElement;

	private Element childElement;

	/**
	 * The edge that undo and redo disconnect and reconnect. It is set when execute creates an edge
	 * and refreshed by undo from the result node's first outgoing connection.
	 */
	private Struts2GraphEdge connection;

	private Struts2ConnectionCreationCommand wsEdgeCreationCommand;

	public Struts2ResultCreationCommand(Struts2GraphNode parentNode,
			Struts2GraphNode childNode) {
		// Location and size default to the origin and an empty dimension.
		super(parentNode, childNode, new Point(), new Dimension());
	}

	public Struts2ResultCreationCommand(Struts2GraphNode parent,
			Struts2GraphNode child, Point location, Dimension size) {
		super(parent, child, location, size);
	}

	/**
	 * Used when a result is created while drawing an edge: the source node becomes the parent, and
	 * the edge command is handed on to the result wizard.
	 */
	public Struts2ResultCreationCommand(Struts2ConnectableNode sourceNode,
			Struts2ResultNode struts2ResultNode,
			Struts2ConnectionCreationCommand wsEdgeCreationCommand) {
		this(sourceNode, struts2ResultNode);
		this.wsEdgeCreationCommand = wsEdgeCreationCommand;
	}

	public Struts2ActionResult getNewActionResult() {
		return newActionResult;
	}

	public void setNewActionResult(Struts2ActionResult newActionResult) {
		this.newActionResult = newActionResult;
	}

	public void setParentElement(Element parentElement) {
		this.parentElement = parentElement;
	}

	private Struts2Action getParentSemanticModel() {
		return (Struts2Action) parentNode.getSemanticModel();
	}

	/**
	 * A result without a name is labelled "success" on the diagram.
	 */
	private String getResultName() {
		String resultName = Struts2Tags.getResultName(newActionResult);
		if (Util.isNullOrEmpty(resultName)) {
			resultName = "success";
		}
		return resultName;
	}

	/**
	 * Needs parentNode resolved and newActionResult set. It links node and parent in both
	 * directions and adds the result to the parent action's model.
	 */
	private void initializeModel() {
		childNode.setLocation(location);
		childNode.setSize(size);
		childNode.setName(getResultName());
		childNode.setSemanticModel(newActionResult);
		parentNode.addChildNode(childNode);
		childNode.setParentNode(parentNode);
		getParentSemanticModel().addResult(newActionResult);
	}

	private Struts2DiagramNode getDiagram() {
		return ((Struts2Editor) Struts2EditorUtils.getActiveEditor())
				.getDiagram();
	}

	private Struts2ConnectableNode getTargetWebResourceNode(
			Struts2ActionResult newActionResult) {
		String pathToResult = newActionResult.getResultPath2();
		String resultName = newActionResult.getResultName2();
		Struts2ConnectableNode targetNode = null;
		// A lookup is attempted only for a non-null path when the path or the result name is
		// non-empty. An invalid trimmed path is logged and yields no target.
		if (pathToResult != null && (!Util.isNullOrEmpty(pathToResult)
				|| !Util.isNullOrEmpty(resultName))) {
			pathToResult = pathToResult.trim();
			if (newActionResult.isValidPath(pathToResult)) {
				targetNode = getDiagram().getWebresourceNode(resultName,
						pathToResult);
				// if target document does not have result location - attempt to
				// create target
				if (targetNode == null) {
					targetNode = createTargetWebResourceNode(newActionResult);
				}
			} else {
				Struts2Core
						.getDefault()
						.log(
								Messages.Struts2ResultCreationCommand_Unable_to_create_graphical_repres_error_msg
										+ pathToResult);
			}
		}
		return targetNode;
	}

	private Struts2ConnectableNode getTargetActionNode(
			Struts2ActionResult newActionResult) {
		String actionName = newActionResult.getResultActionName();
		String namespace = newActionResult.getResultActionNamespace();

		// A missing namespace is treated as the empty namespace, so the action is looked up in the
		// package whose trimmed namespace is empty.
		if (namespace == null) {
			namespace = ""; //$NON-NLS-1$
		}

		if (Util.isNullOrEmpty(actionName) || namespace == null) {
			return null;
		}
		Struts2PackageNode packageNode = getDiagram().getPackageNode(
				namespace.trim());
		if (packageNode != null) {
			return (Struts2ConnectableNode) packageNode.getChildNode(actionName
					.trim());
		}
		return null;
	}

	private Struts2ConnectableNode getSourceNode() {
		return (Struts2ConnectableNode) childNode;
	}

	private Struts2ConnectableNode findOrCreateTargetNode(
			Struts2ActionResult newActionResult) {
		Struts2ConnectableNode targetNode = null;
		if (newActionResult.isTargetAction()) {
			targetNode = getTargetActionNode(newActionResult);
		} else if (newActionResult.isTargetWebResource()) {
			targetNode = getTargetWebResourceNode(newActionResult);
		}
		return targetNode;
	}

	/**
	 * If result has reference to target action or web resource - target nodes
	 * are generated. If action or web resource node is already generated it
	 * will be returned if not yet generated - will be generated.
	 * 
	 * @param newActionResult
	 */
	private void createConnectionsToResultNodes(
			Struts2ActionResult newActionResult) {
		Struts2ConnectableNode targetNode = findOrCreateTargetNode(newActionResult);
		// Connects only when no edge to this target exists yet, then records the result node's
		// first outgoing connection for undo and redo.
		if (targetNode != null && getSourceNode().isNotConnectedTo(targetNode)) {
			getSourceNode().connect(targetNode);
			this.connection = getSourceNode()
					.getSourceConnections().get(0);
		}
	}

	private Struts2ConnectableNode createTargetWebResourceNode(
			Struts2ActionResult newResult) {
		// The new node is placed at the origin with size 150 by 55. Its web resource model is
		// added to the diagram's root model, so both the diagram and the model hold it.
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

	private void removeResultFromDIAndModel() {
		parentNode.removeChildNode(childNode);
		parentElement.removeChild(childElement);
		getParentSemanticModel().removeResult(newActionResult);
	}

	private void addResultIntoDIAndModel() {
		parentNode.addChildNode(childNode);
		parentElement.appendChild(childElement);
		getParentSemanticModel().addResult(newActionResult);
	}

	/**
	 * A null wizard means the user cancelled; the exception stops execute before any model or
	 * diagram change is made.
	 */
	private void abortOperationIfWizardCancelled(NewStruts2ResultWizard newResultWizard) {
		if (newResultWizard == null) {
			throw new OperationCanceledException();
		}
	}

	private NewStruts2ResultWizard invokeNewResultWizard() {
		// Without an explicit parent element, the parent action's own element is passed to the
		// wizard.
		if (this.parentElement == null) {
			parentElement = ((Struts2Element) this.parentNode
					.getSemanticModel()).getElement();
		}

		NewStruts2ResultWizard newResultWizard = Struts2WizardInvocationHelper
				.invokeResultWizard(parentElement, this.wsEdgeCreationCommand);
		abortOperationIfWizardCancelled(newResultWizard);
		return newResultWizard;
	}

	private void initializeNewResult() {
		this.newActionResult = invokeNewResultWizard().getActionResult();
	}

	private void initializeSemanticModelElements() {
		this.childElement = this.newActionResult.getElement();
		// The XML parent is always taken from the result element here, replacing any element given
		// through setParentElement.
		parentElement = (Element) childElement.getParentNode();
	}

	/**
	 * The parent of the action element identifies the package node, and the action node inside it
	 * is found by the action element. If no package node matches, parentNode stays null.
	 */
	private void initializeParentNode() {
		// initialize result parent nodes
		Struts2GraphNode packageNode = getDiagram()
				.getpackageNode((Element) parentElement
						.getParentNode());
		if (packageNode != null) {
			this.parentNode = ((Struts2PackageNode) packageNode)
					.getActionNode(parentElement);
		}
	}

	private void initializeParentNodeIfNeeded() {
		if (this.parentNode == null) {
			initializeParentNode();
		}
	}

	private void initializeDIModelAttributes() {
		initializeParentNodeIfNeeded();
		initializeModel();
	}

	/**
	 * Returns the first outgoing edge of the result node, or null when it has none.
	 */
	private Struts2GraphEdge getSourceConnection() {
		if (getSourceNode().getSourceConnections().size() != 0) {
			return getSourceNode().getSourceConnections()
					.get(0);
		}
		return null;
	}

	private void removeConnection() {
		connection = getSourceConnection();
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void addConnection() {
		if (connection != null) {
			connection.reconnect();
		}
	}

	@Override
	public void execute() {
		// Order matters: the result must exist before its element and parent can be read, and the
		// parent node must be resolved before the child is attached and connected.
		if (getNewActionResult() == null) {
			initializeNewResult();
		}
		initializeSemanticModelElements();
		initializeDIModelAttributes();
		createConnectionsToResultNodes(newActionResult);
		setModelChanged(true);
	}

	@Override
	public void undo() {
		// The edge is disconnected before the node is removed; redo runs in the reverse order,
		// restoring node and element first and then the edge.
		removeConnection();
		removeResultFromDIAndModel();
	}

	@Override
	public void redo() {
		addResultIntoDIAndModel();
		addConnection();
	}

}
