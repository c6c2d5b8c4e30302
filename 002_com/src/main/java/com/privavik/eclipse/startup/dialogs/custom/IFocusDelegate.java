package com.privavik.eclipse.startup.dialogs.custom;

/**
 * Lets a page claim focus handling for itself.
 */
public interface IFocusDelegate {
  
  /**
   * Iff the pages takes care of focus setting itself and does it then return
   * true. Otherwise false and the implementation will decide which widget shall
   * get the focus
   */
  public boolean setFocus();

}
