package com.privavik.eclipse.struts2.model.di;

import com.privavik.eclipse.struts2.wizard.Struts2Element;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.w3c.dom.Element;

/**
 * A node of the Struts 2 flow diagram: it stands for one element of the configuration (its
 * semantic model), sits at a location with a size, and holds the nodes drawn inside it (a
 * package its actions, an action its results). Edit parts listen to its property changes.
 */
public class Struts2GraphNode {

  public static final String LOCATION_PROP = "location";
  public static final String SIZE_PROP = "size";
  public static final String CHILDREN_PROP = "children";

  private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
  private final List<Struts2GraphNode> childNodes = new ArrayList<Struts2GraphNode>();
  private Struts2GraphNode parentNode;
  private Object semanticModel;
  private String name;
  private Point location = new Point();
  private Dimension size = new Dimension(-1, -1);

  public Struts2GraphNode() {
  }

  public Struts2GraphNode(String name, Point location, Dimension size) {
    this.name = name;
    this.location = location;
    this.size = size;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    listeners.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    listeners.removePropertyChangeListener(listener);
  }

  protected void firePropertyChange(String property, Object oldValue, Object newValue) {
    listeners.firePropertyChange(property, oldValue, newValue);
  }

  public Object getSemanticModel() {
    return semanticModel;
  }

  public void setSemanticModel(Object semanticModel) {
    this.semanticModel = semanticModel;
  }

  /** The name of the element the node stands for, else the name it was created with. */
  public String getName() {
    if (semanticModel instanceof Struts2Element)
      return ((Struts2Element) semanticModel).getName();
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** The XML element behind the node, null for a node without one. */
  public Element getElement() {
    return semanticModel instanceof Struts2Element ? ((Struts2Element) semanticModel).getElement() : null;
  }

  public Struts2GraphNode getParentNode() {
    return parentNode;
  }

  public void setParentNode(Struts2GraphNode parentNode) {
    this.parentNode = parentNode;
  }

  public List<Struts2GraphNode> getChildNodes() {
    return childNodes;
  }

  public void addChildNode(Struts2GraphNode child) {
    childNodes.add(child);
    child.setParentNode(this);
    firePropertyChange(CHILDREN_PROP, null, child);
  }

  public void removeChildNode(Struts2GraphNode child) {
    if (childNodes.remove(child))
      firePropertyChange(CHILDREN_PROP, child, null);
  }

  /** The child with that name, or null. */
  public Struts2GraphNode getChildNode(String childName) {
    for (Struts2GraphNode child : childNodes) {
      if (childName != null && childName.equals(child.getName()))
        return child;
    }
    return null;
  }

  /** The child standing for that element, or null. */
  protected Struts2GraphNode getChildNode(Element element) {
    for (Struts2GraphNode child : childNodes) {
      if (element != null && element == child.getElement())
        return child;
    }
    return null;
  }

  /** The child standing for that model object, or null. */
  protected Struts2GraphNode getChildNodeFor(Object model) {
    for (Struts2GraphNode child : childNodes) {
      if (model != null && model == child.getSemanticModel())
        return child;
    }
    return null;
  }

  public Point getLocation() {
    return location;
  }

  public void setLocation(Point location) {
    Point old = this.location;
    this.location = location;
    firePropertyChange(LOCATION_PROP, old, location);
  }

  public Dimension getSize() {
    return size;
  }

  public void setSize(Dimension size) {
    Dimension old = this.size;
    this.size = size;
    firePropertyChange(SIZE_PROP, old, size);
  }
}
