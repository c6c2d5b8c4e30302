/*
 * Sets up a hidden input component page that adds no controls and no attributes of its own and
 * reports no style class, so its fields and output all come from the inherited input-component
 * page.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.swt.widgets.Composite;

public final class CreateHiddenFieldWizardPage extends
        InputComponentPropertiesWizardPage {
    private static final String PAGE_DESCRIPTION = Messages.jsf_CreateHiddenFieldWizardPage_description;

    private static final String PAGE_NAME = "CreateJSFHiddenField"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.jsf_CreateHiddenFieldWizardPage_title;

    public CreateHiddenFieldWizardPage() {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.hidden"); //$NON-NLS-1$
    }

    protected void appendSpecificInputAttributeValues(StringBuffer sb) {
    }

    protected void createInputComponentControls(Composite parent) {
    }

    protected boolean hasStyleClass() {
        return false;
    }

}
