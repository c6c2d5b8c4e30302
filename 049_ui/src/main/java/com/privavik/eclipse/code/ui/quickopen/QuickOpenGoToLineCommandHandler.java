/*
 * Command handler that opens a quick open interface in the active workbench window with the
 * GOTOLINE option and no initial text, then records a go-to-line metric and returns null.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.ui.command.CodeMixCommandHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;

public class QuickOpenGoToLineCommandHandler extends CodeMixCommandHandler {

  @Override
  protected Object doExecute(ExecutionEvent event) {
    new QuickOpenInterface(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
        QuickOpenOption.GOTOLINE, null);
    CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.QUICKOPEN$EXECUTE$GO_TO_LINE);
    return null;
  }
}
