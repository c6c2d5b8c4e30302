/*
 * Callbacks from a list field for custom buttons, selection changes and double-clicks.
 */
package com.privavik.eclipse.code.common.portability.wizard;

public abstract interface IListAdapter
{
  public abstract void customButtonPressed(ListDialogField field, int index);
  
  public abstract void selectionChanged(ListDialogField field);
  
  public abstract void doubleClicked(ListDialogField field);
}
