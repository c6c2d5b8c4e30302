/*
 * Builds the wizard page for a list box selection component, adding a size field and a
 * multiple-selection checkbox above the inherited tab folder. childComponentValidate checks the
 * size, and appendSpecificInputAttributeValues writes size, enabledClass and disabledClass.
 * isMultiSelect exposes the checkbox state to callers.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

public final class CreateListboxWizardPage extends
        SelectionComponentWizardPage {

    private static final String PAGE_DESCRIPTION = Messages.CreateListboxWizardPage_description;

    private static final String PAGE_NAME = "CreateJSFListbox"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.CreateListboxWizardPage_title;

    private StringDialogField disabledClass;

    private StringDialogField enabledClass;

    private SelectionButtonDialogField multiSelect;

    private StringDialogField size;

    public CreateListboxWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.list"); //$NON-NLS-1$
    }

    protected void appendSpecificInputAttributeValues(StringBuffer sb) {
        JSFWizardUtil.appendAttribute(sb, size, "size"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, enabledClass, "enabledClass"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(sb, disabledClass, "disabledClass"); //$NON-NLS-1$
    }

    /**
     * Trims first, then accepts an empty size or an int above zero: " 5 " passes as 5, while "0",
     * "-1" and "five" reach the error status, the last through a swallowed NumberFormatException.
     */
    protected IStatus childComponentValidate() {
        String s = size.getText().trim();

        try {
            if (Util.isNullOrEmpty(s) || Integer.parseInt(s) > 0)
                return OK_STATUS;
        } catch (NumberFormatException e) {
            // ignore; will be handled below
        }

        return new StatusInfo(
            IStatus.ERROR,
            Messages.CreateListboxWizardPage_error_size_not_positive_integer);
    }

    protected void createSpecificControlsAboveTabFolder(Composite parent) {
        // The field is about ten characters wide, converted to pixels from the dialog font.
        size = JSFWizardUtil.createNumberField(
            parent,
            Messages.CreateListboxWizardPage_label_size,
            getAdapter(),
            convertWidthInCharsToPixels(10));

        multiSelect = JSFWizardUtil.createCheckBox(
            parent,
            Messages.CreateListboxWizardPage_check_multiple_selection,
            getAdapter());
    }

    /**
     * Returns false until the controls exist, so it can be asked before the page is created.
     */
    public boolean isMultiSelect() {
        return multiSelect != null ? multiSelect.isSelected() : false;
    }
}
