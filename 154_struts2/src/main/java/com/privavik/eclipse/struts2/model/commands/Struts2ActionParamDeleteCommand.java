package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;

import org.eclipse.gef.commands.Command;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Deletes a &lt;param&gt; of an action from its tag and its model; undo puts it back in its place. */
public class Struts2ActionParamDeleteCommand extends Command {

	private final Struts2ActionNode actionNode;
	private final Element paramElement;
	private Element actionElement;
	private Node nextSibling;
	private Struts2ResultParam param;
	private int paramIndex;

	public Struts2ActionParamDeleteCommand(Struts2ActionNode actionNode, Element paramElement) {
		this.actionNode = actionNode;
		this.paramElement = paramElement;
	}

	private Struts2Action getAction() {
		return (Struts2Action) actionNode.getSemanticModel();
	}

	@Override
	public void execute() {
		redo();
		Struts2CommandHelper.setModelChanged(true);
	}

	@Override
	public void redo() {
		param = null;
		paramIndex = -1;
		for (int i = 0; i < getAction().getActionParams().size(); i++) {
			if (getAction().getActionParams().get(i).getElement() == paramElement) {
				paramIndex = i;
				param = getAction().getActionParams().remove(i);
				break;
			}
		}
		actionElement = (Element) paramElement.getParentNode();
		if (actionElement != null) {
			nextSibling = paramElement.getNextSibling();
			actionElement.removeChild(paramElement);
		}
	}

	@Override
	public void undo() {
		if (param != null)
			getAction().getActionParams().add(paramIndex, param);
		if (actionElement != null)
			actionElement.insertBefore(paramElement, nextSibling);
	}
}
