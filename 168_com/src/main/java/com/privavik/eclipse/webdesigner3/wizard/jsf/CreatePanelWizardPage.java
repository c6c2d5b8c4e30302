/*
 * Wizard page for a JSF panel tag that collects an id and a binding. The id field is created among
 * the component-specific controls, while the binding field is created in the bottom group after a
 * separator. appendSpecificAttributeValues writes both as attributes, id first. Both
 * hasConverterProperty and hasValueProperty return false, so the base page's hooks report that the
 * panel has neither a converter nor a value.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

public final class CreatePanelWizardPage extends ComponentPropertiesWizardPage {

	private static final String PAGE_DESCRIPTION = Messages.CreatePanelWizardPage_description; 
	private static final String PAGE_NAME = "CreateJSFPanel"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.CreatePanelWizardPage_title;
	
	private StringDialogField id;
	private StringDialogField binding;

	/**
	 * Wizard page for the Panel component.
	 */
	public CreatePanelWizardPage() {
		super(
			PAGE_NAME,
			PAGE_TITLE,
			PAGE_DESCRIPTION,
			"wizard.panel"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#appendSpecificAttributeValues(java.lang.StringBuffer)
	 */
	protected void appendSpecificAttributeValues(StringBuffer xml) {
		// Each field is assigned only by its control-building hook, so both hooks must have run
		// before attributes are appended.
		JSFWizardUtil.appendAttribute(xml, id, "id"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, binding, "binding"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#childCreateBottomGroupControls(org.eclipse.swt.widgets.Composite)
	 */
	protected void childCreateBottomGroupControls(Composite parent) {
		// The separator is created before the binding field, so the field follows it in the
		// parent's layout; the 3 matches the column span these pages pass elsewhere.
		createSeparator(parent, 3);
		binding = JSFWizardUtil.createTextField(parent, Messages.CreatePanelWizardPage_lable_binding, getAdapter()); 
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#createComponentSpecificControls(org.eclipse.swt.widgets.Composite)
	 */
	protected void createComponentSpecificControls(Composite composite) {
		id = JSFWizardUtil.createTextField(composite, Messages.CreatePanelWizardPage_label_component_id, getAdapter()); 
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#hasConverterProperty()
	 */
	protected boolean hasConverterProperty() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#hasValueProperty()
	 */
	protected boolean hasValueProperty() {
		return false;
	}

}
