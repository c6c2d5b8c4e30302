package com.privavik.eclipse.startup.dialogs.custom;

/**
 * Empty implementation so subclasses override only the callbacks they need.
 */
public class PageChangedAdapter implements IPageChangedListener {

  @Override
  public void pageChanged(int pageIndex, String modelPropertyName) {
    // left empty for subclasses
    
  }

  @Override
  public void pageSelected(int pageIndex) {
    // left empty for subclasses
    
  }

  @Override
  public void pageLeaving(int pageIndex) {
    // left empty for subclasses
  }

}
