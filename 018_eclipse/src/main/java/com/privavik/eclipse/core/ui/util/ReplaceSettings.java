/*
 * Asks the user, file by file, whether to overwrite, offering Yes, Yes to All, No, No to All and
 * Cancel. An all-answer is remembered, so later calls on the same instance return it without
 * asking again. Calls from a background thread are replayed on the display thread, and a cancel is
 * carried back to the caller as OperationCanceledException.
 */
package com.privavik.eclipse.core.ui.util;

import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.core.util.UIUtil;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ReplaceSettings implements UIDelegationUtils.IReplaceSettings {

    private String title;
    private String message;
    // 0 = ask each time, 1 = replace all, 2 = replace none
    private int replaceSettings;
    /**
     * Written on the display thread inside syncExec and read by the waiting caller afterwards, as
     * is cancel.
     */
    private boolean result;
    private boolean cancel;

    public ReplaceSettings(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public boolean replace(final IFile file) {
        Shell shell = UIUtil.getActiveShell();
        // Dialogs must run on the display thread, so a background call re-enters replace there and
        // waits. A cancel is only flagged inside the runnable and is rethrown here, in the calling
        // thread.
        if (!Thread.currentThread().equals(shell.getDisplay().getThread())) {
            cancel = false;
            shell.getDisplay().syncExec(new Runnable() {
                public void run() {
                    try {
                        result = replace(file);
                    } catch (OperationCanceledException e) {
                        cancel = true;
                    }
                }
            });
            if (cancel)
                throw new OperationCanceledException("Operation cancelled");
            return result;
        }
        if (replaceSettings == 0) {
            // The message is a MessageFormat pattern: {0} receives the project-relative path and
            // {1} the project name.
            int result = new MessageDialog(
                    UIUtil.getActiveShell(),
                    title,
                    null, // accept the default window icon
                    MessageFormat.format(message, file.getProjectRelativePath().toString(), file.getProject().getName()),
                    MessageDialog.CONFIRM, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL }, 0).open();
            // Button indexes follow the label array, and any other code, including closing the
            // window, cancels. For example, choosing No to All sets replaceSettings to 2 and
            // returns false here, and every later file returns false with no dialog.
            switch (result) {
                case 0:
                    return true;
                case 1:
                    replaceSettings = 1;
                    break;
                case 2:
                    return false;
                case 3:
                    replaceSettings = 2;
                    break;
                default:
                    throw new OperationCanceledException("Operation cancelled");
            }
        }
        if (replaceSettings < 2) {
            return true;
        } else {
            return false;
        }
    }
}
