/*
 * Supplies workbench tree content, changing the standard provider only so that a
 * StrutsExtendedFolder expands to the children of the container it wraps. All other calls go to
 * the base provider unchanged.
 */
package com.privavik.eclipse.struts.dialogs;

import java.util.List;

import org.eclipse.ui.model.WorkbenchContentProvider;

public class WebContentProvider extends WorkbenchContentProvider {

  public Object[] getChildren(Object parentElement) {
    if (parentElement instanceof StrutsExtendedFolder) {
      StrutsExtendedFolder extendedFolder = ((StrutsExtendedFolder) parentElement);
      // Children are fetched for the wrapped container and copied into a fresh array, so the
      // result is not the array the base provider returned.
      Object[] superChildren = super.getChildren(extendedFolder.getContainer());
      Object[] children = new Object[superChildren.length];
      for (int i = 0; i < superChildren.length; i++) {
        children[i] = superChildren[i];
      }
      return children;
    }
    else
      return super.getChildren(parentElement);
  }

  /**
   * Appends each array entry to the list in order and returns the array, replacing null with an
   * empty array so callers can iterate the result.
   */
  protected Object[] addArrayInList(List mappings, Object[] mappingChildren) {
    if (mappingChildren == null)
      mappingChildren = new Object[0];
    for (int i = 0; i < mappingChildren.length; i++)
      mappings.add(mappingChildren[i]);
    return mappingChildren;
  }

  public Object[] getElements(Object inputElement) {
    return super.getElements(inputElement);
  }

  public Object getParent(Object element) {
    return super.getParent(element);
  }

  public boolean hasChildren(Object element) {
    return super.hasChildren(element);
  }

}
