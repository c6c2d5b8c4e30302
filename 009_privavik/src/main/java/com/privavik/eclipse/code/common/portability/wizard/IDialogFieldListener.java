/*
 * Callback that is told the given dialog field has changed.
 */
package com.privavik.eclipse.code.common.portability.wizard;

public abstract interface IDialogFieldListener
{
  public abstract void dialogFieldChanged(DialogField field);
}
