package com.privavik.eclipse.struts2.wizard;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An &lt;interceptor-stack name="..."&gt; tag and the names of its interceptor-refs.
 */
public class Struts2InterceptorStack extends Struts2Element {

  private final List<String> interceptorRefs = new ArrayList<String>();

  public static Struts2InterceptorStack fromXML(Element element) {
    Struts2InterceptorStack stack = new Struts2InterceptorStack();
    stack.setElement(element);
    stack.setName(Struts2Tags.getAttrValue(element, "name"));
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (Struts2Tags.isNodeName(child, "interceptor-ref"))
        stack.interceptorRefs.add(Struts2Tags.getAttrValue((Element) child, "name"));
    }
    return stack;
  }

  public List<String> getInterceptorRefs() {
    return interceptorRefs;
  }
}
