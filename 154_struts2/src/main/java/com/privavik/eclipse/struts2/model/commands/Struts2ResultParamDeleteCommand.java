package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Deletes a &lt;param&gt; of a result from its tag and its model. A parameter that names the
 * result's target (location, actionName) takes the result's edge with it. Undo puts both back.
 */
public class Struts2ResultParamDeleteCommand extends Command {

	private final Struts2ResultNode resultNode;
	private final Struts2ResultParam param;
	private final Element paramElement;
	private Element resultElement;
	private Node nextSibling;
	private int paramIndex;
	private final List<Struts2GraphEdge> removedEdges = new ArrayList<Struts2GraphEdge>();

	public Struts2ResultParamDeleteCommand(Struts2ResultNode resultNode, Struts2ResultParam param, Element paramElement) {
		this.resultNode = resultNode;
		this.param = param;
		this.paramElement = paramElement;
	}

	private Struts2ActionResult getResult() {
		return (Struts2ActionResult) resultNode.getSemanticModel();
	}

	@Override
	public void execute() {
		redo();
		Struts2CommandHelper.setModelChanged(true);
	}

	@Override
	public void redo() {
		boolean target = param == getResult().getLocationParam() || param == getResult().getActionNameParam();
		paramIndex = getResult().getParameters().indexOf(param);
		getResult().getParameters().remove(param);
		resultElement = (Element) paramElement.getParentNode();
		if (resultElement != null) {
			nextSibling = paramElement.getNextSibling();
			resultElement.removeChild(paramElement);
		}
		removedEdges.clear();
		if (target) {
			removedEdges.addAll(resultNode.getSourceConnections());
			for (Struts2GraphEdge edge : removedEdges)
				edge.disconnect();
		}
	}

	@Override
	public void undo() {
		if (paramIndex >= 0)
			getResult().getParameters().add(paramIndex, param);
		if (resultElement != null)
			resultElement.insertBefore(paramElement, nextSibling);
		for (Struts2GraphEdge edge : removedEdges)
			edge.reconnect();
	}
}
