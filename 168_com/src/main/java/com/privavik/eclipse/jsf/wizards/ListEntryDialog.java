package com.privavik.eclipse.jsf.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits one list entry, whose value is either text or an explicit null. Call setEntry before
 * opening to edit an existing entry. After OK, getEntry returns that entry, or a new one if none
 * was set or a null entry got a value.
 */
final class ListEntryDialog extends TitleAreaDialog {
    private org.apache.myfaces.config.impl.digester.elements.ListEntries.Entry entry;

    private SelectionButtonDialogField nullValue;

    private StringDialogField value;

    /**
     * Keeps the typed text while "null" is checked, so unchecking restores it.
     */
    private String lastValue;

    private Composite root;

    public ListEntryDialog(final Shell parentShell) {
        super(parentShell);
    }

    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);

        newShell.setText(IWizardStrings.LIST_VALUE);
    }

    protected Control createDialogArea(final Composite parent) {
        setTitle(IWizardStrings.TITLE_LIST_VALUE);
        setMessage(IWizardStrings.DESCRIPTION_LIST_VALUE);

        Composite pane = (Composite) super.createDialogArea(parent);

        root = new Composite(pane, SWT.NONE);
        root.setLayout(new GridLayout(2, false));
        root.setLayoutData(new GridData(GridData.FILL_BOTH));

        value = new StringDialogField();
        value.setLabelText(IWizardStrings.PROPERTY_VALUE);
        value.doFillIntoGrid(root, 2);

        LayoutUtil.setHorizontalGrabbing(value.getTextControl(root));

        // empty cell so the checkbox lines up under the text field
        DialogField.createEmptySpace(root);

        nullValue = new SelectionButtonDialogField(SWT.CHECK);
        nullValue.setLabelText(IWizardStrings.NULL_VALUE);
        nullValue.doFillIntoGrid(root, 1);
        nullValue.setDialogFieldListener(new IDialogFieldListener() {
                public void dialogFieldChanged(final DialogField field) {
                    nullValueToggled();
                }
            });

        // fill the fields from the entry once the controls exist
        parent.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    delayedInit();
                }
            });

        return pane;
    }

    public org.apache.myfaces.config.impl.digester.elements.ListEntries.Entry getEntry() {
        return entry;
    }

    /**
     * Checking saves the text, clears the field and disables it. Unchecking puts the saved text
     * back and re-enables the field.
     */
    protected void nullValueToggled() {
        if (nullValue.isSelected()) {
            lastValue = value.getText();
            value.setText(""); //$NON-NLS-1$

            value.getTextControl(root).setEnabled(false);
        } else {
            value.setText(lastValue);

            value.getTextControl(root).setEnabled(true);
        }
    }

    /**
     * Creates an entry when none was supplied, or when a null entry gets a value, as its null
     * marker cannot be cleared. Otherwise the caller's entry is changed in place. Choosing null
     * stores a null value and marks the entry as null.
     */
    protected void okPressed() {
        if (entry == null || entry.isNullValue() && !nullValue.isSelected()) {
            entry = new org.apache.myfaces.config.impl.digester.elements.ListEntries.Entry();
        }

        if (nullValue.isSelected()) {
            entry.setValue(null);
            entry.setNullValue();
        } else {
            entry.setValue(value.getText());
        }

        super.okPressed();
    }

    public void setEntry(
        final org.apache.myfaces.config.impl.digester.elements.ListEntries.Entry entry) {
        this.entry = entry;
    }

    /**
     * Runs after createDialogArea has returned. An entry with a null value turns the checkbox on.
     * With no entry, the fields stay empty.
     */
    private void delayedInit() {
        if (entry != null) {
            if (entry.getValue() == null) {
                nullValue.setSelection(true);

                // Called directly so the text field is cleared and disabled to match the checkbox.
                nullValueToggled();
            } else {
                value.setText(entry.getValue());
            }
        }
    }
}
