/*
 * Command handler that opens a quick open interface in the active workbench window with the
 * COMMANDS option and no initial text, then records a command-execution metric and returns null.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.ui.command.CodeMixCommandHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;

public class QuickOpenCommandsCommandHandler extends CodeMixCommandHandler {

  @Override
  protected Object doExecute(ExecutionEvent event) {
    new QuickOpenInterface(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
    QuickOpenOption.COMMANDS,
   null);
    CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.QUICKOPEN$EXECUTE$COMMAND);
    return null;
  }
}
