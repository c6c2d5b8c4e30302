/*
 * Shows a modal license dialog. openDialog takes the active shell as parent. createContents puts a
 * licensing container in the window, and the container shows the initial content provider. If the
 * license is already usable, the container disposes the shell and runs the success callback, so
 * the dialog may close before the user sees it.
 */
package com.privavik.eclipse.code.dialogs;

import com.privavik.eclipse.code.LicenseChecker;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.controls.ContainerMode;
import com.privavik.eclipse.code.controls.ExpirationProviderService;
import com.privavik.eclipse.code.controls.IControlProvider;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class LicenseExpirationDialog extends Window {

    private Runnable onSuccess;
    private ContainerMode mode;

    /**
     * Protected, so outside callers go through openDialog, which picks the parent shell.
     */
    protected LicenseExpirationDialog(Shell parent, ContainerMode mode, Runnable onSuccess) {
        super(parent);
        this.onSuccess = onSuccess;
        this.mode = mode;
        // modal dialog with standard dialog trim
        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getDialogTitle());
        // Forces child controls to inherit the shell's background.
        newShell.setBackgroundMode(SWT.INHERIT_FORCE);
    }

    protected String getDialogTitle() {
        // Checked once, when the shell is configured; the title does not change later even if the
        // license state does.
        return LicenseChecker.isAccessExpired() ? "CodeMix Access Expired" : "CodeMix Access";
    }

    @Override
    protected Control createContents(Composite parent) {
        // The container receives the callback, so a successful login shown inside it can close
        // this dialog and go on to onSuccess.
        ShellLicensingControlContainer container = new ShellLicensingControlContainer(parent, onSuccess, mode);
        IControlProvider content = ExpirationProviderService.getInitialContentProvider();
        container.showContent(content);
        return container.getControl();
    }

    /**
     * Defaults the mode to EXPIRED_LICENSE.
     */
    public static void openDialog(Runnable onSuccess) {
        openDialog(ContainerMode.EXPIRED_LICENSE, onSuccess);
    }
    
    public static void openDialog(ContainerMode containerMode, Runnable onSuccess) {
        Shell parent = PlatformUIUtil.getActiveShell();
        LicenseExpirationDialog dialog = new LicenseExpirationDialog(parent, containerMode, onSuccess);
        dialog.open();
    }

}
