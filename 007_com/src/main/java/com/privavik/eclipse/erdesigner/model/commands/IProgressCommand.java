/*
 * Lets a caller hand its progress monitor to a command before execution.
 */
package com.privavik.eclipse.erdesigner.model.commands;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProgressCommand {
  public void setMonitor(IProgressMonitor monitor);
}
