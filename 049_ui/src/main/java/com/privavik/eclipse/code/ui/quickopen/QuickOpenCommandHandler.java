/*
 * Command handler that opens a quick open interface in the active workbench window with the ALL
 * option and no initial text, returning null.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.ui.command.CodeMixCommandHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;

 public class QuickOpenCommandHandler extends CodeMixCommandHandler {

  @Override
  protected Object doExecute(ExecutionEvent event) {
    new QuickOpenInterface(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
        QuickOpenOption.ALL,
        null);
    return null;
  }
}
