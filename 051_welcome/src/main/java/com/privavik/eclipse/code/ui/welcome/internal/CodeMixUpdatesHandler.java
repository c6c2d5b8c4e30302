/*
 * Command handler that builds a new welcome controller on each execution, so no page state carries
 * over. It adds the updates history page before createDialog, which sets up page 0 at once, and
 * then opens the dialog.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.welcome.pages.UpdatesHistory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Status;

public class CodeMixUpdatesHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        CodeWelcomeController controller = new CodeWelcomeController();
        controller.addPage(new UpdatesHistory());
        controller.createDialog();
        return Status.OK_STATUS;
    }

}
