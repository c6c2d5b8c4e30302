package com.privavik.eclipse.struts2.wizard;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the attributes and text of struts.xml tags.
 */
public class Struts2Tags {

  /** The attribute's value, "" when the tag does not have it. */
  public static String getAttrValue(Element element, String attrName) {
    return element == null ? "" : element.getAttribute(attrName);
  }

  /** Sets the attribute; a null or empty value removes it. */
  public static void setAttrValue(Element element, String attrName, String value) {
    if (value == null || value.length() == 0)
      element.removeAttribute(attrName);
    else
      element.setAttribute(attrName, value);
  }

  /** The text of the tag's text children, "" when it has none. */
  public static String getNodeText(Element element) {
    StringBuilder text = new StringBuilder();
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
        text.append(child.getNodeValue());
    }
    return text.toString();
  }

  /** Replaces the tag's text children with one text node holding the value. */
  public static void setNodeValue(Element element, String value) {
    NodeList children = element.getChildNodes();
    for (int i = children.getLength() - 1; i >= 0; i--) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
        element.removeChild(child);
    }
    element.appendChild(element.getOwnerDocument().createTextNode(value == null ? "" : value));
  }

  public static boolean isNodeName(Node node, String name) {
    return node != null && name.equals(node.getNodeName());
  }

  public static boolean isNodeName(Element element, String name) {
    return isNodeName((Node) element, name);
  }

  /** The result's name, "" for a result without one (Struts treats that as "success"). */
  public static String getResultName(Struts2ActionResult result) {
    return result.getName() == null ? "" : result.getName();
  }
}
