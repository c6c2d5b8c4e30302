package com.privavik.eclipse.struts2.wizard;

import org.w3c.dom.Element;

/**
 * An &lt;interceptor name="..." class="..."/&gt; tag of a package.
 */
public class Struts2Interceptor extends Struts2Element {

  private String interceptorClass;

  public static Struts2Interceptor fromXML(Element element) {
    Struts2Interceptor interceptor = new Struts2Interceptor();
    interceptor.setElement(element);
    interceptor.setName(Struts2Tags.getAttrValue(element, "name"));
    interceptor.interceptorClass = Struts2Tags.getAttrValue(element, "class");
    return interceptor;
  }

  public String getInterceptorClass() {
    return interceptorClass;
  }
}
