package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2WebResourceNode;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Draws the edge from a result to the page or the action it leads to, and writes that target into
 * the result: a page becomes its location (of a dispatcher result), an action its actionName and
 * namespace parameters of a redirectAction result. Undo gives the result its former tag back.
 */
public class Struts2WebResEdgeCreationCommand extends Struts2ConnectionCreationCommand {

	private Element resultCopy;

	public Struts2WebResEdgeCreationCommand(Struts2ConnectableNode sourceNode) {
		super(sourceNode);
	}

	private Struts2ActionResult getResult() {
		return (Struts2ActionResult) sourceNode.getSemanticModel();
	}

	@Override
	public boolean canExecute() {
		return super.canExecute() && sourceNode.getSemanticModel() instanceof Struts2ActionResult
				&& (targetNode instanceof Struts2WebResourceNode || targetNode instanceof Struts2ActionNode);
	}

	@Override
	public void execute() {
		redo();
		Struts2CommandHelper.setModelChanged(true);
	}

	@Override
	public void redo() {
		Element result = getResult().getElement();
		resultCopy = (Element) result.cloneNode(true);
		clearTarget(result);
		if (targetNode instanceof Struts2WebResourceNode) {
			// A page is shown by the default (dispatcher) result type, not by one that goes to an action.
			if (getResult().isTargetAction())
				Struts2Tags.setAttrValue(result, "type", null); //$NON-NLS-1$
			Struts2Tags.setNodeValue(result, ((Struts2WebResourceNode) targetNode).getPath());
		} else {
			if (!getResult().isTargetAction())
				Struts2Tags.setAttrValue(result, "type", "redirectAction"); //$NON-NLS-1$ //$NON-NLS-2$
			appendParam(result, "actionName", targetNode.getName()); //$NON-NLS-1$
			Object pkg = targetNode.getParentNode() != null ? targetNode.getParentNode().getSemanticModel() : null;
			if (pkg instanceof Struts2Package && ((Struts2Package) pkg).getNamespace() != null)
				appendParam(result, "namespace", ((Struts2Package) pkg).getNamespace()); //$NON-NLS-1$
		}
		refresh(getResult());
		connection = sourceNode.connect(targetNode);
	}

	@Override
	public void undo() {
		super.undo();
		restore(getResult(), resultCopy);
	}

	/** Drops the page or action that the result leads to: its text, location, actionName and namespace. */
	static void clearTarget(Element result) {
		NodeList children = result.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				result.removeChild(child);
			} else if (Struts2Tags.isNodeName(child, "param")) { //$NON-NLS-1$
				String name = Struts2Tags.getAttrValue((Element) child, "name"); //$NON-NLS-1$
				if ("location".equals(name) || "actionName".equals(name) || "namespace".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					result.removeChild(child);
			}
		}
	}

	private static void appendParam(Element result, String name, String value) {
		Element param = result.getOwnerDocument().createElement("param"); //$NON-NLS-1$
		Struts2Tags.setAttrValue(param, "name", name); //$NON-NLS-1$
		Struts2Tags.setNodeValue(param, value);
		result.appendChild(param);
	}

	/** Reads the result's type and parameters again from its tag. */
	static void refresh(Struts2ActionResult result) {
		Struts2ActionResult read = Struts2ActionResult.fromXML(result.getElement());
		result.setType(read.getType());
		result.getParameters().clear();
		result.getParameters().addAll(read.getParameters());
		result.setDefaultParamName(read.getDefaultParamName());
	}

	/** Gives the result's tag the attributes and content of the copy again. */
	static void restore(Struts2ActionResult result, Element copy) {
		Element element = result.getElement();
		while (element.getFirstChild() != null)
			element.removeChild(element.getFirstChild());
		while (element.getAttributes().getLength() > 0)
			element.removeAttribute(element.getAttributes().item(0).getNodeName());
		for (int i = 0; i < copy.getAttributes().getLength(); i++)
			element.setAttribute(copy.getAttributes().item(i).getNodeName(), copy.getAttributes().item(i).getNodeValue());
		for (Node child = copy.getFirstChild(); child != null; child = child.getNextSibling())
			element.appendChild(child.cloneNode(true));
		refresh(result);
	}
}
