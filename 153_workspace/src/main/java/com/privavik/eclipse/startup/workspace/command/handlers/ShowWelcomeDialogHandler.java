/*
 * Command handler that opens the welcome dialog over the active workbench window. The dialog's
 * launch data is built from the running instance location, so the workspace that is open right now
 * becomes its initial default.
 */
package com.privavik.eclipse.startup.workspace.command.handlers;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.startup.dialogs.custom.AbstactSideTabDialog;
import com.privavik.eclipse.startup.workspace.dialogs.WorkbenchWelcomeDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

public class ShowWelcomeDialogHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        Shell shell = PlatformUIUtil.getActiveWorkbenchWindow().getShell();
        // The initial default taken from this URL is what WorkbenchWelcomeDialog compares entries
        // against to tell the current workspace from other workspaces.
        ChooseWorkspaceData chooseWorkspaceData = new ChooseWorkspaceData(Platform.getInstanceLocation().getURL());
        // Both flags are passed as true, matching the constructor's suppressAskAgain and
        // centerOnMonitor parameters.
        AbstactSideTabDialog dialog = new WorkbenchWelcomeDialog(shell, chooseWorkspaceData, true, true);
        dialog.open();
        return null;
    }
}
