/*
 * Callback through which the table models report error messages to the view.
 */
package com.privavik.eclipse.sqlexplorer.views.details;

public interface IDetailLogDisplay
{
  public void setMessage(String message);
}
