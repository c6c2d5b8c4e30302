package com.privavik.eclipse.struts2.wizard;

import com.privavik.eclipse.struts2.model.Struts2XMLFile;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A model element of a struts.xml file: the tag it was read from, its name and the file that
 * holds it.
 */
public class Struts2Element implements Cloneable {

  private Element element;
  private String name;
  private Struts2XMLFile struts2XMLFile;

  public Element getElement() {
    return element;
  }

  public void setElement(Element element) {
    this.element = element;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Struts2XMLFile getStruts2XMLFile() {
    return struts2XMLFile;
  }

  public void setStruts2XMLFile(Struts2XMLFile struts2XMLFile) {
    this.struts2XMLFile = struts2XMLFile;
  }

  /**
   * The source range of the tag, or null when the element was not read from an editor model.
   */
  public IRegion getRegion() {
    if (element instanceof IndexedRegion) {
      IndexedRegion region = (IndexedRegion) element;
      return new Region(region.getStartOffset(), region.getEndOffset() - region.getStartOffset());
    }
    return null;
  }

  /**
   * The tag of the given document that stands where this element's tag stands in its own document
   * (the same tag names, each the same n-th of its name under its parent), or null. The tag read
   * from the file is so found again in the editor's model of that file.
   */
  public Node findNode(Document document) {
    if (element == null || document == null)
      return null;
    java.util.LinkedList<Element> path = new java.util.LinkedList<Element>();
    for (Node node = element; node instanceof Element; node = node.getParentNode())
      path.addFirst((Element) node);
    Node current = document;
    for (Element step : path) {
      int index = 0;
      for (Node sibling = step.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
        if (step.getNodeName().equals(sibling.getNodeName()))
          index++;
      }
      Node match = null;
      for (Node child = current.getFirstChild(); child != null && match == null; child = child.getNextSibling()) {
        if (child instanceof Element && step.getNodeName().equals(child.getNodeName()) && index-- == 0)
          match = child;
      }
      if (match == null)
        return null;
      current = match;
    }
    return current;
  }

  /**
   * A copy of the tag's values (name, attributes, element, file), as the edit commands keep them for
   * undo; lists of child tags are shared with this one.
   */
  @Override
  public Struts2Element clone() {
    try {
      return (Struts2Element) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
