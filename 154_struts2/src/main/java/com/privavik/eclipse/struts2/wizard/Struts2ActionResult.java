package com.privavik.eclipse.struts2.wizard;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A &lt;result name="..." type="..."&gt; tag of an action. The tag's own text is kept as the
 * parameter named "&lt;default&gt;": the location for a web resource, the action name for an
 * action-chaining result.
 */
public class Struts2ActionResult extends Struts2Element {

  public static final String DEFAULT_PARAM = "<default>";

  private String type;
  private List<Struts2ResultParam> parameters = new ArrayList<Struts2ResultParam>();
  private String defaultParamName;
  private String defaultRemovedParam;

  public static Struts2ActionResult fromXML(Element resultElement) {
    Struts2ActionResult result = new Struts2ActionResult();
    result.setElement(resultElement);
    result.setName(Struts2Tags.getAttrValue(resultElement, "name"));
    result.type = Struts2Tags.getAttrValue(resultElement, "type");
    NodeList children = resultElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (Struts2Tags.isNodeName(child, "param"))
        result.parameters.add(Struts2ResultParam.fromXML((Element) child));
    }
    String text = Struts2Tags.getNodeText(resultElement).trim();
    if (text.length() > 0) {
      Struts2ResultParam defaultParam = new Struts2ResultParam(DEFAULT_PARAM, text);
      defaultParam.setElement(resultElement);
      result.parameters.add(defaultParam);
    }
    result.defaultParamName = result.isTargetAction() ? "actionName" : "location";
    return result;
  }

  public Struts2ActionResult cloneResult() {
    Struts2ActionResult clone = new Struts2ActionResult();
    clone.setElement(getElement());
    clone.setName(getName());
    clone.setStruts2XMLFile(getStruts2XMLFile());
    clone.type = type;
    clone.parameters = new ArrayList<Struts2ResultParam>(parameters);
    clone.defaultParamName = defaultParamName;
    clone.defaultRemovedParam = defaultRemovedParam;
    return clone;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public List<Struts2ResultParam> getParameters() {
    return parameters;
  }

  public String getDefaultParamName() {
    return defaultParamName;
  }

  public void setDefaultParamName(String defaultParamName) {
    this.defaultParamName = defaultParamName;
  }

  public String getDefaultRemovedParam() {
    return defaultRemovedParam;
  }

  public void setDefaultRemovedParam(String defaultRemovedParam) {
    this.defaultRemovedParam = defaultRemovedParam;
  }

  /** A result that forwards to another action rather than to a page. */
  public boolean isTargetAction() {
    return "redirectAction".equals(type) || "redirect-action".equals(type) || "chain".equals(type);
  }

  public boolean isTargetWebResource() {
    return !isTargetAction();
  }

  /** The named parameter, or the tag text when it is the default for that name. */
  private Struts2ResultParam getParam(String name) {
    Struts2ResultParam defaultParam = null;
    for (Struts2ResultParam param : parameters) {
      if (name.equals(param.getName()))
        return param;
      if (DEFAULT_PARAM.equals(param.getName()))
        defaultParam = param;
    }
    return name.equals(defaultParamName) ? defaultParam : null;
  }

  public Struts2ResultParam getLocationParam() {
    return getParam("location");
  }

  public Struts2ResultParam getActionNameParam() {
    return getParam("actionName");
  }

  public Struts2ResultParam getActionNamespaceParam() {
    return getParam("namespace");
  }

  public String getResultActionName() {
    Struts2ResultParam param = getActionNameParam();
    return param != null ? param.getValue() : null;
  }

  public String getResultActionNamespace() {
    Struts2ResultParam param = getActionNamespaceParam();
    return param != null ? param.getValue() : null;
  }

  /** The location of the web resource. */
  public String getResultPath2() {
    Struts2ResultParam param = getLocationParam();
    return param != null ? param.getValue() : null;
  }

  /** The file name of the web resource: the location's last segment. */
  public String getResultName2() {
    String path = getResultPath2();
    if (path == null)
      return null;
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** A location holds no blanks and no backslashes. */
  public boolean isValidPath(String path) {
    if (path == null || path.trim().length() == 0)
      return false;
    for (char c : path.trim().toCharArray()) {
      if (Character.isWhitespace(c) || c == '\\')
        return false;
    }
    return true;
  }
}
