/*
 * Base for Struts2 menu actions: it stores a DOM model and element through setContext for the
 * subclass run logic.
 */
package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingAction;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;

public abstract class Struts2Action extends LicenseValidatingAction {

  protected Element element;
  protected IDOMModel model;

  public Struts2Action(String string) {
    super(string);
  }

  /**
   * Both fields are replaced together, and either may be null.
   */
  public void setContext(IDOMModel model, Element element)
  {
    this.model = model;
    this.element = element;
  }
}
