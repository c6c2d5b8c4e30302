package com.privavik.eclipse.core.ui.dialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * An message dialog that displays an error message/details and a image based
 * on the severity and type of the error, as well as Yes/No buttons.
 */
public class YesNoErrorDialog extends ErrorDialog {
    /**
     * Create an error dialog.
     * 
     * @param parentShell
     *            the parent shell of the dialog, or null if none
     * @param dialogTitle
     *            the dialog's title, or null if none
     * @param message
     *            the message
     * @param status
     *            the status object to get the details from.
     * @param displayMask
     *            the mask to use to filter the displaying of child status hiers
     */
    public YesNoErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
        super(parentShell, dialogTitle, message, status, displayMask);
    }

    /**
     * Add Yes-No buttons to the dialog.
     * 
     * @param parent
     *            the receiver's parent composite.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // create Yes - No buttons for this error dialog
        createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, false);
        // No is the default button, so pressing Enter answers No.
        createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, true);
        // create details button if applicable
        createDetailsButton(parent);
    }

    /**
     * Catch the YES/NO button clicks and redirect them to OK/Cancel button
     * event handling.
     * 
     * @param id
     *            the id of the button that was clicked.
     */
    protected void buttonPressed(int id) {
        // Yes closes the dialog as OK and No as CANCEL, so open() returns Window.OK for Yes and
        // Window.CANCEL for No.
        if (id == IDialogConstants.YES_ID) {
            super.buttonPressed(IDialogConstants.OK_ID);
        } else if (id == IDialogConstants.NO_ID) {
            super.buttonPressed(IDialogConstants.CANCEL_ID);
        }

        // Every id, including the details button, also reaches ErrorDialog's own handling here.
        super.buttonPressed(id);
    }

    /**
     * Opens an error dialog to display the given error status. Use this
     * convenience method to open simple error dialogs. If the status
     * <code>isMultiStatus</code> method, then the <code>children</code>
     * field of the status will be displayed in a list in the dialog. If you
     * need to display a more sophisticated error dialog for this status you
     * should either create your own dialog using one of the dialog constructors
     * that takes an <code>IStatus</code> parameter or use the
     * <code>openError</code> with all of the parameters defined.
     * <ul>
     * <li>If the message is <code>null</code> the <code>message</code> field
     * of the status is used.</li>
     * </ul>
     * 
     * @param parent
     *            the parent shell of the dialog, or <code>null</code> if none
     * @param dialogTitle
     *            the dialog's title, or <code>null</code> if no title is
     *            provided
     * @param message
     *            the message to be displayed by the dialog
     * @param status
     *            the error status or multistatus to be displayed
     * 
     * 
     * @see org.eclipse.core.runtime.IStatus for interpretation of status
     */
    public static int openError(Shell parent, String dialogTitle, String message, IStatus status) {
        // Shows children of OK, INFO, WARNING and ERROR severity; CANCEL children are filtered
        // out. IStatus.OK is zero, so OR-ing it adds no bit.
        return openError(parent, dialogTitle, message, status, IStatus.OK | IStatus.INFO | IStatus.WARNING
                | IStatus.ERROR);
    }

    /**
     * Opens an error dialog to display the given error status. Use this
     * convenience method to open simple error dialogs. If the status
     * <code>isMultiStatus</code> method, then the <code>children</code>
     * field of the status will be displayed in a list in the dialog. If you
     * need to display a more sophisticated error dialog for this status you
     * should either create your own dialog using one of the dialog constructors
     * that takes an <code>IStatus</code> parameter or use the
     * <code>openError</code> with all of the parameters defined. Only the
     * children that match the <code>displayMask</code> will be displayed.
     * <ul>
     * <li>If the message is <code>null</code> the <code>message</code> field
     * of the status is used.</li>
     * </ul>
     * 
     * @param parent
     *            the parent shell of the dialog, or <code>null</code> if none
     * @param dialogTitle
     *            the dialog's title, or <code>null</code> if no title is
     *            provided
     * @param message
     *            the message to be displayed by the dialog
     * @param status
     *            the error status or multistatus to be displayed
     * @param displayMask
     *            the mask to be used to filter the displaying of child status
     *            hiers.
     * 
     * 
     * @see org.eclipse.core.runtime.IStatus for interpretation of status
     */
    public static int openError(Shell parent, String dialogTitle, String message, IStatus status, int displayMask) {
        YesNoErrorDialog dlg = new YesNoErrorDialog(parent, dialogTitle, message, status, displayMask);
        // Blocks until a button is pressed and returns the dialog's return code.
        return dlg.open();
    }
}
