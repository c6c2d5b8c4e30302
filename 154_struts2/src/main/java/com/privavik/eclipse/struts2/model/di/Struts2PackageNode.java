package com.privavik.eclipse.struts2.model.di;

import com.privavik.eclipse.struts2.wizard.Struts2Action;

import org.w3c.dom.Element;

/** A package of the flow diagram; its children are its actions, its edges go to the packages it extends. */
public class Struts2PackageNode extends Struts2ConnectableNode {

  /** The node of the action tag, or null. */
  public Struts2ActionNode getActionNode(Element actionElement) {
    return (Struts2ActionNode) getChildNode(actionElement);
  }

  /** The node of the action, or null. */
  public Struts2ActionNode getChildActionNode(Struts2Action action) {
    return (Struts2ActionNode) getChildNodeFor(action);
  }
}
