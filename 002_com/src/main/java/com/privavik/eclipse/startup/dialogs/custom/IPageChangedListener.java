/*
 * Receives page-index notifications when a page is selected, changed through a named property, or
 * left.
 */
package com.privavik.eclipse.startup.dialogs.custom;

public interface IPageChangedListener{

  public void pageSelected(final int pageIndex);
  
  public void pageChanged(final int pageIndex, String modelPropertyName);
  
  public void pageLeaving(final int pageIndex);
  
}
