package com.privavik.eclipse.struts2.model.parts;

import com.privavik.eclipse.struts2.model.figures.Struts2NodeFigure;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

/**
 * The edit part of a boxed node (package, action, result, include, page): the box shows the
 * node's name, children are placed inside it, edges end at its border.
 */
public abstract class Struts2NodeEditPart extends Struts2GraphNodeEditPart implements NodeEditPart {

  @Override
  protected void refreshVisuals() {
    if (getFigure() instanceof Struts2NodeFigure)
      ((Struts2NodeFigure) getFigure()).setText(getGraphNode().getName());
    if (!getChildren().isEmpty() && !(getFigure().getLayoutManager() instanceof FreeformLayout))
      getFigure().setLayoutManager(new FreeformLayout());
    super.refreshVisuals();
  }

  public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
    return new ChopboxAnchor(getFigure());
  }

  public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
    return new ChopboxAnchor(getFigure());
  }

  public ConnectionAnchor getSourceConnectionAnchor(Request request) {
    return new ChopboxAnchor(getFigure());
  }

  public ConnectionAnchor getTargetConnectionAnchor(Request request) {
    return new ChopboxAnchor(getFigure());
  }
}
