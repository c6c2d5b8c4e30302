package com.privavik.eclipse.struts2.model.parts;

import org.eclipse.draw2d.Connection;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

/** The edit part of an edge of the flow diagram, drawn as a line between its nodes' boxes. */
public class Struts2ConnectionEditPart extends AbstractConnectionEditPart {

  @Override
  protected void createEditPolicies() {
  }

  /** Routes the edge automatically again: the bend points that a layout gave its line are dropped. */
  public void setConnectionRoutingToAuto() {
    ((Connection) getFigure()).setRoutingConstraint(null);
  }
}
