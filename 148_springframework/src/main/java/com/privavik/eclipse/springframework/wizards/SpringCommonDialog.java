package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Base dialog whose validate() result drives the title-area message and whether OK is enabled.
 */
public abstract class SpringCommonDialog extends TitleAreaDialog implements IDialogFieldListener {

    protected Object editData;
    private String defMessage;

    public SpringCommonDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Set the editData, which is an IXMLGenerator
     * @param editData IXMLGenerator
     */
    public void setEditData(Object editData) {
        this.editData = editData;
    }
    
    /**
     * The message set here is remembered and shown again whenever the status is neither a warning
     * nor an error.
     */
    public void setMessage(String newMessage) {
        super.setMessage(newMessage);
        defMessage = newMessage;
    }
    
    /**
     * Sets the OK enablement of the dialog
     * @param complete If true, the dialog will allow the user to select 
     * OK otherwise the OK button will be disabled
     */
    private void setComplete(boolean complete) {
        // The OK button does not exist until the button bar is created; before that, calls do
        // nothing.
        final Button button = getButton(IDialogConstants.OK_ID);
        if (button != null) {
            button.setEnabled(complete);
        }
    }
    
    protected void updateStatus(IStatus status) {
        // OK and INFO statuses show the default message. Only ERROR disables OK; a warning still
        // lets the user finish.
        switch (status.getSeverity()) {
            case IStatus.WARNING:
                setMessage(status.getMessage(), IMessageProvider.WARNING);
                break;
            case IStatus.ERROR:
                setMessage(status.getMessage(), IMessageProvider.ERROR);
                break;
            default:
                setMessage(defMessage, IMessageProvider.NONE);
                break;
        }
        setComplete(status.getSeverity() != IStatus.ERROR);
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // The buttons must exist before setComplete can enable or disable OK, so the super call
        // comes first.
        super.createButtonsForButtonBar(parent);
        // An error on open only disables OK and keeps the default message; a warning or info is
        // shown and still lets the user finish.
        IStatus status = validate();
        if (status.getSeverity() == IStatus.ERROR) {
            setComplete(false);
            setMessage(defMessage, IMessageProvider.NONE);
        } else {
            updateStatus(status);
        }
    }
    
    /**
     * Validates the dialog contents
     * @return Status of dialog field validation
     */
    protected IStatus validate() {
        return NewCoreWizardPage.OK_STATUS;
    }
    public void dialogFieldChanged(DialogField field) {
        updateStatus(validate());
    }
    
    /**
     * Helper to invoke dialog
     * @param dialog Dialog to launch
     * @param field Field to edit
     * @param edit If true, dialog is in edit mode
     */
    public static void invokeDialog(SpringCommonDialog dialog, ListDialogField field, boolean edit) {
        // In edit mode with no selection, the dialog is never opened. In add mode the edit data is
        // null.
        Object selectedElement = null;
        if (edit) {
            selectedElement = NewSpringWizardPage.getSelectedElement(field);
            if (selectedElement == null) {
                return;
            }
        }
        dialog.setEditData(selectedElement);
        // The list changes only on OK. An edit replaces the originally selected object with the
        // new data.
        if (dialog.open() == Window.OK) {
            if (!edit) {
                field.addElement(dialog.getData());
            } else {
                field.replaceElement(selectedElement, dialog.getData());
            }
        }
    }
    
    protected abstract Object getData();
    
}
