/*
 * Adapts FKInterface nodes to a JFace tree viewer. Children and parents come straight from each
 * node. The top level is the input's own children, so the model object is never shown as a node.
 */
package com.privavik.eclipse.sqlexplorer.views.details;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

class FKDetailContentProvider implements ITreeContentProvider
{

  private TreeViewer m_viewer;

  public void dispose()
  {
  }

  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    m_viewer = (TreeViewer) viewer;
  }

  public Object[] getChildren(Object input)
  {
    return ((FKInterface) input).getChildren();
  }

  public Object getParent(Object e)
  {
    return ((FKInterface) e).getParent();
  }

  public boolean hasChildren(Object element)
  {
    Object ar[] = getChildren(element);
    // A null or empty child array both mean the node cannot be expanded.
    if (ar == null)
      return false;
    if (ar.length > 0)
      return true;
    return false;
  }

  public Object[] getElements(Object input)
  {
    return getChildren(input);
  }
}
