package com.privavik.eclipse.struts2.wizard;

import com.privavik.eclipse.struts2.model.Struts2XMLFile;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.w3c.dom.Element;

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
