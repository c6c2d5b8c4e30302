/*
 * Tree node contract: parent, children and column value by index.
 */
package com.privavik.eclipse.sqlexplorer.views.details;

public interface EKInterface
{

  public Object getParent();

  public abstract Object[] getChildren();

  public abstract Object getValue(int property);

}
