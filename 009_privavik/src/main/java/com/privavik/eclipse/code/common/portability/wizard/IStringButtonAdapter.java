/*
 * Callback that receives the field whose change button was pressed.
 */
package com.privavik.eclipse.code.common.portability.wizard;

public abstract interface IStringButtonAdapter
{
  public abstract void changeControlPressed(DialogField field);
}
