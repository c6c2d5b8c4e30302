/*
 * Wraps a workspace container so a content provider can treat it as its own tree node that expands
 * to the container's children.
 */
package com.privavik.eclipse.struts.dialogs;

import org.eclipse.core.resources.IContainer;

public class StrutsExtendedFolder {
  private IContainer container;

  public StrutsExtendedFolder(IContainer container) {
    super();
    this.container = container;
  }

  public IContainer getContainer() {
    return container;
  }

  public void setContainer(IContainer container) {
    this.container = container;
  }

}
