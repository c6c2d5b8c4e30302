package com.privavik.eclipse.struts2.model.di;

import com.privavik.eclipse.struts2.wizard.Struts2WebResource;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/** A page (JSP, HTML, ...) that results lead to; one node a location. */
public class Struts2WebResourceNode extends Struts2ConnectableNode {

  public Struts2WebResourceNode() {
  }

  public Struts2WebResourceNode(String name, Point location, Dimension size) {
    super(name, location, size);
  }

  /** The location of the page, null before a web resource model is set. */
  public String getPath() {
    Object model = getSemanticModel();
    return model instanceof Struts2WebResource ? ((Struts2WebResource) model).getPath() : null;
  }
}
