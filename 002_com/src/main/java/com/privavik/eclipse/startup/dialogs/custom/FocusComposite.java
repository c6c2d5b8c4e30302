/*
 * A Composite whose setFocus first tries an optional IFocusDelegate; if none is set or the
 * delegate returns false, normal Composite focus handling applies.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import org.eclipse.swt.widgets.Composite;

public class FocusComposite extends Composite {
  
  protected IFocusDelegate focusDelegate = null;

  public FocusComposite(Composite parent, int style) {
    super(parent, style);
  }

  public void setFocusDelegate(IFocusDelegate focusDelegate) {
    this.focusDelegate = focusDelegate;
  }

  public IFocusDelegate getFocusDelegate() {
    return focusDelegate;
  }
  
  @Override
  public boolean setFocus() {
    if (focusDelegate != null) {
      if (focusDelegate.setFocus())
        return true;
    }
    return super.setFocus();
  }

}
