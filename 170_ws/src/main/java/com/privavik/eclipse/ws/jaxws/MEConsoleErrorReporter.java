/*
 * Receives the problems wsgen reports while it runs, logs each one, and for warnings and errors
 * shows a dialog on the UI thread where the user can go on, ignore all later warnings, or abort.
 * JaxWSBUJob.wsGen reads the abort flag after the tool returns, and once abort is set any further
 * report throws AbortException to stop the tool.
 */
package com.privavik.eclipse.ws.jaxws;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.sun.tools.ws.processor.modeler.wsdl.ConsoleErrorReporter;
import com.sun.tools.ws.wscompile.AbortException;

import java.io.OutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXParseException;

public class MEConsoleErrorReporter extends ConsoleErrorReporter {

    /**
     * Once true it is never reset, so every later report, even an info one, throws AbortException.
     */
    boolean abort = false;
    /**
     * Set when the user picks the ignore-all button; after that, further warnings are logged but
     * raise no dialog.
     */
    boolean ignoreAll = false;

    public MEConsoleErrorReporter(OutputStream stream) {
        super(stream);
    }

    @Override
    public void fatalError(SAXParseException exception) throws AbortException {
        logException(IStatus.ERROR, exception);
    }

    @Override
    public void error(SAXParseException exception) throws AbortException {
        logException(IStatus.ERROR, exception);
    }

    @Override
    public void warning(SAXParseException exception) throws AbortException {
        logException(IStatus.WARNING, exception);
    }

    @Override
    public void info(SAXParseException exception) {
        logException(IStatus.INFO, exception);
    }

    @Override
    public void debug(SAXParseException exception) {
        // Debug reports are logged at INFO level, which is below the dialog threshold, so they
        // never interrupt the user.
        logException(IStatus.INFO, exception);
    }

    private void logException(int level, SAXParseException exception) {
        final IStatus status = new Status(level, "com.privavik.eclipse.ws.xfire", exception.getMessage(), exception); //$NON-NLS-1$
        XFireCore.getDefault().log(status);
        // IStatus severities grow from INFO to WARNING to ERROR, so this test covers warnings and
        // errors and leaves info out.
        if (status.getSeverity() >= IStatus.WARNING && !ignoreAll && !abort) {
            // pops up dialog if warning or error
            PlatformSWTUtil.invokeOnDisplayThread(new Runnable() {
                public void run() {
                    WSErrorDialog dialog = new WSErrorDialog(status.getSeverity(), status);
                    int rCode = dialog.open();
                    // The |= keeps an earlier abort, and ignoreAll is set only by the skip button,
                    // which appears only in the warning dialog.
                    abort |= (rCode == IDialogConstants.ABORT_ID);
                    ignoreAll = (rCode == IDialogConstants.SKIP_ID);
                }
            });
        }
        abort |= (status.getSeverity() == IStatus.ERROR);
        if (abort) {
            throw new AbortException();
        }
    }

    /**
     * Error dialog whose buttons depend on severity: a warning gets Ignore, Ignore All and Abort,
     * while anything else gets only OK.
     */
    class WSErrorDialog extends ErrorDialog {
        private int errorLevel;

        public WSErrorDialog(int errorLevel, IStatus status) {
            // The dialog has no parent shell, and its mask makes details of info, warning and
            // error statuses visible.
            super(null,
                    errorLevel == IStatus.ERROR ? Messages.MEConsoleErrorReporter_title_error
                            : Messages.MEConsoleErrorReporter_title_warning, null, status, IStatus.INFO
                            | IStatus.WARNING | IStatus.ERROR);

            this.errorLevel = errorLevel;
        }

        protected void createButtonsForButtonBar(Composite parent) {
            if (errorLevel == IStatus.WARNING) {
                createButton(parent, IDialogConstants.IGNORE_ID, IDialogConstants.IGNORE_LABEL, true);
                createButton(parent, IDialogConstants.SKIP_ID, Messages.MEConsoleErrorReporter_button_ignore_all,
                        false);
                createButton(parent, IDialogConstants.ABORT_ID, IDialogConstants.ABORT_LABEL, false);
            } else {
                createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
            }
        }

        /**
         * The pressed button's id becomes the return code of open, which logException compares
         * with ABORT_ID and SKIP_ID.
         */
        protected void buttonPressed(int buttonId) {
            setReturnCode(buttonId);
            close();
        }

        @Override
        protected Control createMessageArea(Composite composite) {
            Control control = super.createMessageArea(composite);
            // Only error dialogs get the extra link, which opens a help page through the workbench
            // help system.
            if (errorLevel == IStatus.ERROR) {
                DialogField.createEmptySpace(composite);
                Link link = new Link(composite, SWT.NONE);
                link.setText(Messages.MEConsoleErrorReporter_link_common_problems);
                link.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(
                                "/com.privavik.myeclipse.ws.doc/html/quickstarts/webservices_faq/index.html"); //$NON-NLS-1$
                    }
                });
            }
            return control;
        }
    }
}
