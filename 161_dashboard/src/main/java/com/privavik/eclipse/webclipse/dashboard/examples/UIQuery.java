/*
 * Answers overwrite questions during a zip import by asking the user in a Yes/No dialog. A Yes
 * answer is remembered in the instance, so every later question from the same instance returns ALL
 * without a prompt. Any other answer cancels.
 */
package com.privavik.eclipse.webclipse.dashboard.examples;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.IOverwriteQuery;

public class UIQuery implements IOverwriteQuery {

    /**
     * Set once the user says Yes and never reset, so it lasts for the instance's lifetime.
     */
    private boolean alwaysOverwrite = false;

    @Override
    public String queryOverwrite(final String pathString) {
        if (alwaysOverwrite) {
            return ALL;
        }

        // ask if we are gonna overwrite something
        final String[] returnCode = { CANCEL };
        final String[] options = { IDialogConstants.YES_LABEL,
                IDialogConstants.NO_LABEL };
        // syncExec runs the dialog on the UI thread and blocks until it closes, so the answer is
        // ready when the code below reads it.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                MessageDialog dialog = new MessageDialog(Display.getDefault()
                        .getActiveShell(), "Project already exists",
                        null, "Project already exists. Overwrite?",
                        MessageDialog.QUESTION, options, 0);
                dialog.open();
                int returnVal = dialog.getReturnCode();
                String[] returnCodes = {YES, NO};
                // Button index 0 maps to YES and 1 to NO; a negative code, such as from closing
                // the dialog without a button, maps to CANCEL.
                returnCode[0] = returnVal < 0 ? CANCEL : returnCodes[returnVal];

            }
        });
        if (returnCode[0] == YES) {
            alwaysOverwrite=true;
            return ALL;
        }
        // A No answer also reaches here, so it cancels the import rather than skipping one file.
        return CANCEL;
    };

}
