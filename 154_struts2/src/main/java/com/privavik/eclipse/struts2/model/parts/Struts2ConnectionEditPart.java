package com.privavik.eclipse.struts2.model.parts;

import org.eclipse.gef.editparts.AbstractConnectionEditPart;

/** The edit part of an edge of the flow diagram, drawn as a line between its nodes' boxes. */
public class Struts2ConnectionEditPart extends AbstractConnectionEditPart {

  @Override
  protected void createEditPolicies() {
  }
}
