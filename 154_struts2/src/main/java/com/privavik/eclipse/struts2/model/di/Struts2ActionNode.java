package com.privavik.eclipse.struts2.model.di;

import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;

import org.w3c.dom.Element;

/** An action of the flow diagram, drawn inside its package; its children are its results. */
public class Struts2ActionNode extends Struts2ConnectableNode {

  /** The node of the result tag, or null. */
  public Struts2ResultNode getResultNode(Element resultElement) {
    return (Struts2ResultNode) getChildNode(resultElement);
  }

  /** The node of the result, or null. */
  public Struts2ResultNode getResultNode(Struts2ActionResult result) {
    return (Struts2ResultNode) getChildNodeFor(result);
  }
}
