/*
 * Builds the wizard page for a label component, whose only specific setting is the id of the
 * component it labels, chosen in a combo and written out as the for attribute.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.swt.widgets.Composite;

public final class CreateLabelWizardPage extends ComponentPropertiesWizardPage {
    private static final String PAGE_DESCRIPTION = Messages.CreateLabelWizardPage_description;

    private static final String PAGE_NAME = "CreateJSFLabel"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.CreateLabelWizardPage_title;

    private ComboDialogField forId;

    public CreateLabelWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.label"); //$NON-NLS-1$
    }

    /**
     * Emits the chosen target id under the for attribute.
     */
    protected void appendSpecificAttributeValues(StringBuffer sb) {
        JSFWizardUtil.appendAttribute(sb, forId, "for"); //$NON-NLS-1$
    }

    protected void createComponentSpecificControls(Composite parent) {
        forId = JSFWizardUtil.createCombo(
            parent,
            Messages.CreateLabelWizardPage_label_for_component,
            false,
            getAdapter());
    }

    /**
     * The target id is mandatory: a null or empty combo text gives an error status and any other
     * text passes.
     */
    protected IStatus validate() {
        if (Util.isNullOrEmpty(forId.getText())) {
            return new StatusInfo(
                IStatus.ERROR,
                Messages.CreateLabelWizardPage_error_for_component_id_not_specified);
        }

        return OK_STATUS;
    }
}
