/*
 * Workbench action delegate that opens UpdateLicenseDialog. The dialog's parent is the shell of
 * the last reported active part, or the active shell when no part was reported.
 */
package com.privavik.eclipse.core.ui.action;

import com.privavik.eclipse.core.ui.wizard.UpdateLicenseDialog;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

public class UpdateLicenseActionDelegate extends AbstractActionDelegate {

    private IAction action;
    private IWorkbenchPart activePart;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.activePart = targetPart;
    }

    public void run(IAction action) {
        Shell shell;
        if (activePart != null) {
            shell = activePart.getSite().getShell();
        } else { // fallback when no active part is set
            shell = PlatformUIUtil.getActiveShell();
        }
        openLicenseDialog(shell);
    }

    /**
     * Static, so other callers such as the license preference page can open the same dialog with
     * their own parent shell.
     */
    public static void openLicenseDialog(Shell parent) {
        new UpdateLicenseDialog(parent).open();
    }
}
