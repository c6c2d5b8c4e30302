package com.privavik.eclipse.struts2.wizard;

import org.w3c.dom.Element;

/**
 * A &lt;param name="..."&gt;value&lt;/param&gt; tag of a result or an action.
 */
public class Struts2ResultParam extends Struts2Element {

  private String value;

  public Struts2ResultParam(String name, String value) {
    setName(name);
    this.value = value;
  }

  public static Struts2ResultParam fromXML(Element paramElement) {
    Struts2ResultParam param = new Struts2ResultParam(Struts2Tags.getAttrValue(paramElement, "name"),
        Struts2Tags.getNodeText(paramElement).trim());
    param.setElement(paramElement);
    return param;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
