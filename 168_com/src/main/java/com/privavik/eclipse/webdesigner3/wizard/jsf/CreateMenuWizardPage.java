/*
 * Builds the wizard page for a menu selection component, adding only a multiple-selection checkbox
 * above the inherited tab folder; it writes no extra attributes, and isMultiSelect exposes the
 * checkbox state.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.swt.widgets.Composite;

public class CreateMenuWizardPage extends SelectionComponentWizardPage {
    private static final String PAGE_DESCRIPTION = Messages.CreateMenuWizardPage_description;

    private static final String PAGE_NAME = "CreateJSFMultiSelectMenu"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.CreateMenuWizardPage_title;

    private SelectionButtonDialogField multiSelect;

    public CreateMenuWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.combo"); //$NON-NLS-1$
    }

    protected void appendSpecificInputAttributeValues(StringBuffer sb) {
    }

    protected void createSpecificControlsAboveTabFolder(Composite parent) {
        multiSelect = JSFWizardUtil.createCheckBox(
            parent,
            Messages.CreateMenuWizardPage_check_multiple_selection,
            getAdapter());
    }

    /**
     * Returns false while the checkbox has not been created yet, so callers can ask before the
     * page's controls exist.
     */
    public boolean isMultiSelect() {
        return multiSelect != null ? multiSelect.isSelected() : false;
    }
}
