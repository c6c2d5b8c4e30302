package com.privavik.eclipse.struts2.model.parts;

import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * The edit part of a node of the flow diagram: it shows the node's children and edges, places its
 * figure at the node's bounds, and refreshes when the node changes.
 */
public abstract class Struts2GraphNodeEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

  protected Struts2GraphNode getGraphNode() {
    return (Struts2GraphNode) getModel();
  }

  @Override
  public void activate() {
    if (!isActive()) {
      super.activate();
      getGraphNode().addPropertyChangeListener(this);
    }
  }

  @Override
  public void deactivate() {
    if (isActive()) {
      super.deactivate();
      getGraphNode().removePropertyChangeListener(this);
    }
  }

  @Override
  protected List getModelChildren() {
    return getGraphNode().getChildNodes();
  }

  @Override
  protected List getModelSourceConnections() {
    if (getModel() instanceof Struts2ConnectableNode)
      return ((Struts2ConnectableNode) getModel()).getSourceConnections();
    return Collections.EMPTY_LIST;
  }

  @Override
  protected List getModelTargetConnections() {
    if (getModel() instanceof Struts2ConnectableNode)
      return ((Struts2ConnectableNode) getModel()).getTargetConnections();
    return Collections.EMPTY_LIST;
  }

  @Override
  protected void createEditPolicies() {
  }

  /** Places the figure at the node's location and size inside the parent's figure. */
  @Override
  protected void refreshVisuals() {
    if (getParent() instanceof GraphicalEditPart) {
      Struts2GraphNode node = getGraphNode();
      Dimension size = node.getSize();
      Rectangle bounds = new Rectangle(node.getLocation().x, node.getLocation().y, size.width, size.height);
      ((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
    }
  }

  public void propertyChange(PropertyChangeEvent event) {
    String property = event.getPropertyName();
    if (Struts2GraphNode.CHILDREN_PROP.equals(property))
      refreshChildren();
    else if (Struts2ConnectableNode.SOURCE_CONNECTIONS_PROP.equals(property))
      refreshSourceConnections();
    else if (Struts2ConnectableNode.TARGET_CONNECTIONS_PROP.equals(property))
      refreshTargetConnections();
    else
      refreshVisuals();
  }
}
