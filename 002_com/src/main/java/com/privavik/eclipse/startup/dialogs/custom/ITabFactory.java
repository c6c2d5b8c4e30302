/*
 * Supplies one tab's label, image id and page contents, built into a given composite with a forms
 * toolkit.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface ITabFactory {

  public abstract void createContents(Composite tabFolder, FormToolkit toolkit);

  public abstract String getLabel();

  public abstract String getImageId();
  
  
}
