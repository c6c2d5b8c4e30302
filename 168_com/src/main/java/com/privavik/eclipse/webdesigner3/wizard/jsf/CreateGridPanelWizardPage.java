/*
 * Collects the settings for a grid panel component on a wizard page and turns them into attribute
 * text. The inherited page calls createComponentSpecificControls and
 * childCreateBottomGroupControls to build the fields. Those fields report events through the
 * shared getAdapter() listener back into dialogFieldCustomButtonPressed and
 * dialogFieldListSelectionChanged. The two style lists are edited through small input dialogs:
 * button 0 adds an entry and the other button edits the single selected one. validate checks the
 * column count, and appendSpecificAttributeValues writes each field under its attribute name.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public final class CreateGridPanelWizardPage extends ComponentPropertiesWizardPage {
    private static final String PAGE_DESCRIPTION = Messages.CreateGridPanelWizardPage_description;

    private static final String PAGE_NAME = "CreateJSFGridPanel"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.CreateGridPanelWizardPage_title;

    private StringDialogField columns;

    private ListDialogField columnStyles;

    private StringDialogField footerClass;

    private StringDialogField headerClass;

    private ListDialogField rowStyles;

    private StringDialogField binding;

    private StringDialogField id;

    public CreateGridPanelWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.table"); //$NON-NLS-1$
    }

    /**
     * Opens a prompt with no parent shell, no initial text and no validator, so any text,
     * including an empty string, is added; Cancel adds nothing.
     */
    private void addColumnStyle() {
        InputDialog dialog = new InputDialog(
            null,
            Messages.CreateGridPanelWizardPage_title_column_style_dialog,
            Messages.CreateGridPanelWizardPage_message_column_style_dialog,
            null,
            null);
        if (dialog.open() == Window.OK)
            columnStyles.addElement(dialog.getValue());
    }

    private void addRowStyle() {
        InputDialog dialog = new InputDialog(
            null,
            Messages.CreateGridPanelWizardPage_title_row_style_dialog,
            Messages.CreateGridPanelWizardPage_message_row_style_dialog,
            null,
            null);
        if (dialog.open() == Window.OK)
            rowStyles.addElement(dialog.getValue());
    }

    /**
     * Every field is registered with the same adapter, so presses and selection changes on these
     * fields reach this page's handler methods.
     */
    protected void createComponentSpecificControls(Composite parent) {
        id =
            JSFWizardUtil.createTextField(
                parent,
                Messages.CreateGridPanelWizardPage_label_component_id,
                getAdapter());
        columns =
            JSFWizardUtil.createNumberField(
                parent,
                Messages.CreateGridPanelWizardPage_label_columns,
                getAdapter(),
                convertWidthInCharsToPixels(10));
        // Starts the column count at 1, so validate passes before the user types anything.
        columns.setText("1"); //$NON-NLS-1$
        headerClass = JSFWizardUtil.createTextField(parent, "Header class:", getAdapter()); //$NON-NLS-1$
        footerClass = JSFWizardUtil.createTextField(parent, "Footer class:", getAdapter()); //$NON-NLS-1$
        // Both style lists are built by the data grid page's list factory; the handlers below
        // treat its button 0 as add and any other button as edit.
        rowStyles = CreateDataGridWizardPage.createListField(parent, Messages.CreateGridPanelWizardPage_title_row_style_dialog, getAdapter());
        columnStyles = CreateDataGridWizardPage.createListField(parent, Messages.CreateGridPanelWizardPage_title_column_style_dialog, getAdapter());
    }

    /**
     * Places the binding field below a separator spanning three columns, apart from the
     * component-specific fields.
     */
    protected void childCreateBottomGroupControls(Composite composite) {
        createSeparator(composite, 3);
        binding =
            JSFWizardUtil.createTextField(
                composite,
                Messages.CreateGridPanelWizardPage_label_binding,
                getAdapter());
    }

    /**
     * Dispatches on which list raised the event; index 0 means add and every other index means
     * edit, so an extra button on either list would also open the edit dialog.
     */
    protected void dialogFieldCustomButtonPressed(
        DialogField field,
        int indexOfButton) {
        if (field == rowStyles) {
            if (indexOfButton == 0)
                addRowStyle();
            else
                editRowStyle();
        } else if (field == columnStyles) {
            if (indexOfButton == 0)
                addColumnStyle();
            else
                editColumnStyle();
        }
    }

    /**
     * Keeps the edit button (index 1) enabled only while exactly one entry is selected, the same
     * condition editRowStyle and editColumnStyle check before doing anything.
     */
    protected void dialogFieldListSelectionChanged(DialogField field) {
        if (field == rowStyles || field == columnStyles) {
            ListDialogField listField = (ListDialogField) field;
            listField.enableButton(
                1,
                listField.getSelectedElements().size() == 1);
        }
    }

    /**
     * Shows the selected entry as the dialog's initial text and swaps the old value for the new
     * one on OK; with zero or several entries selected it does nothing.
     */
    private void editColumnStyle() {
        List selected = columnStyles.getSelectedElements();
        if (selected.size() == 1) {
            String current = (String) selected.get(0);
            InputDialog dialog = new InputDialog(
                null,
                Messages.CreateGridPanelWizardPage_title_column_style_dialog,
                Messages.CreateGridPanelWizardPage_message_column_style_dialog,
                current,
                null);
            if (dialog.open() == Window.OK)
                columnStyles.replaceElement(current, dialog.getValue());
        }
    }

    private void editRowStyle() {
        List selected = rowStyles.getSelectedElements();
        if (selected.size() == 1) {
            String current = (String) selected.get(0);
            InputDialog dialog = new InputDialog(
                null,
                Messages.CreateGridPanelWizardPage_title_row_style_dialog,
                Messages.CreateGridPanelWizardPage_message_row_style_dialog,
                current,
                null);
            if (dialog.open() == Window.OK)
                rowStyles.replaceElement(current, dialog.getValue());
        }
    }

    protected boolean hasConverterProperty() {
        return false;
    }

    protected boolean hasValueProperty() {
        return false;
    }

    /**
     * An empty count is accepted as unset; otherwise the text must parse as an int above zero. For
     * example "3" passes, "0" and "-2" fail the comparison, and "abc" or " 3" (the text is not
     * trimmed) throw NumberFormatException and fall through to the error status.
     */
    protected IStatus validate() {
        try {
            if (Util.isNullOrEmpty(columns.getText())
                || Integer.parseInt(columns.getText()) > 0)
                return OK_STATUS;
        } catch (NumberFormatException e) {
            // ignore; handled below
        }

        return new StatusInfo(
            IStatus.ERROR,
            Messages.CreateGridPanelWizardPage_error_column_number_not_integer);
    }

    /**
     * Appends in a fixed order: id, binding, columns, headerClass, footerClass, then the row and
     * column style lists as rowClasses and columnClasses.
     */
    protected void appendSpecificAttributeValues(StringBuffer sb) {
        JSFWizardUtil.appendAttribute(sb, id, "id"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, binding, "binding"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, columns, "columns"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, headerClass, "headerClass"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, footerClass, "footerClass"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, rowStyles, "rowClasses"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, columnStyles, "columnClasses"); //$NON-NLS-1$
    }
}
