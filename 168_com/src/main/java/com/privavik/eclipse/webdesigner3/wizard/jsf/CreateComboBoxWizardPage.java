/*
 * First page of the JSF combo box wizard; above the tab folder it adds enabled and disabled style
 * class fields and writes them as enabledClass and disabledClass attributes.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

public final class CreateComboBoxWizardPage extends SelectionComponentWizardPage {

    private static final String PAGE_DESCRIPTION = Messages.CreateComboBoxWizardPage_description;

    private static final String PAGE_NAME = "CreateJSFComboBox"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.CreateComboBoxWizardPage_title;

    private StringDialogField disabledClass;

    private StringDialogField enabledClass;

    public CreateComboBoxWizardPage() {
        super( PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.combo" ); //$NON-NLS-1$
    }

    protected void appendSpecificInputAttributeValues(StringBuffer xml) {
        JSFWizardUtil.appendAttribute(xml, enabledClass, "enabledClass"); //$NON-NLS-1$
        JSFWizardUtil.appendAttribute(xml, disabledClass, "disabledClass"); //$NON-NLS-1$
    }

    /**
     * Creates the two text fields that appendSpecificInputAttributeValues reads back; their labels
     * are fixed English text rather than Messages entries.
     */
    protected void createSpecificControlsAboveTabFolder(Composite composite) {
        enabledClass = JSFWizardUtil.createTextField(composite, "Enabled class:", getAdapter()); //$NON-NLS-1$
        disabledClass = JSFWizardUtil.createTextField(composite, "Disabled class:", getAdapter()); //$NON-NLS-1$
    }

}
