package com.privavik.eclipse.struts2.model.di;

import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;

import org.w3c.dom.Element;

/** A result of an action; its edge leads to the page or the action the result goes to. */
public class Struts2ResultNode extends Struts2ConnectableNode {

  /** The parameter of the result that the &lt;param&gt; tag holds, or null. */
  public Struts2ResultParam getResultParam(Element paramElement) {
    Object model = getSemanticModel();
    if (model instanceof Struts2ActionResult) {
      for (Struts2ResultParam param : ((Struts2ActionResult) model).getParameters()) {
        if (param.getElement() == paramElement)
          return param;
      }
    }
    return null;
  }
}
