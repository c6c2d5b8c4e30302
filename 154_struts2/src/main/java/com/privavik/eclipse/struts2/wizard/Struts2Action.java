package com.privavik.eclipse.struts2.wizard;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An &lt;action name="..." class="..." method="..."&gt; tag with its results and params.
 */
public class Struts2Action extends Struts2Element {

  private String actionClass;
  private String method;
  private String packageName;
  private Struts2Package newPackage;
  private final List<Struts2ActionResult> results = new ArrayList<Struts2ActionResult>();
  private final List<Struts2ResultParam> actionParams = new ArrayList<Struts2ResultParam>();

  public static Struts2Action fromXML(Element actionElement) {
    Struts2Action action = new Struts2Action();
    action.setElement(actionElement);
    action.setName(Struts2Tags.getAttrValue(actionElement, "name"));
    action.actionClass = Struts2Tags.getAttrValue(actionElement, "class");
    action.method = Struts2Tags.getAttrValue(actionElement, "method");
    NodeList children = actionElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (Struts2Tags.isNodeName(child, "result"))
        action.addResult(Struts2ActionResult.fromXML((Element) child));
      else if (Struts2Tags.isNodeName(child, "param"))
        action.actionParams.add(Struts2ResultParam.fromXML((Element) child));
    }
    return action;
  }

  public String getActionClass() {
    return actionClass;
  }

  public void setActionClass(String actionClass) {
    this.actionClass = actionClass;
  }

  public String getMethod() {
    return method;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  /** The package that the action wizard created for this action, if any. */
  public Struts2Package getNewPackage() {
    return newPackage;
  }

  public void setNewPackage(Struts2Package newPackage) {
    this.newPackage = newPackage;
  }

  public List<Struts2ActionResult> getResults() {
    return results;
  }

  public void addResult(Struts2ActionResult result) {
    results.add(result);
  }

  public void removeResult(Struts2ActionResult result) {
    results.remove(result);
  }

  public List<Struts2ResultParam> getActionParams() {
    return actionParams;
  }

  @Override
  public Struts2Action clone() {
    return (Struts2Action) super.clone();
  }
}
