package com.privavik.eclipse.webdesigner3.palette.actions.jsf;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.jsf.CreateFormWizard;

/**
 * The JSF palette's form entry: runs the JSF form wizard (the form tag with its attributes and nested
 * elements, under the page's JSF HTML tag prefix) and inserts its HTML into the design page.
 */
public final class CreateJSFFormAction extends AbstractWizardAction {

	private final WebDesigner3 designer;

	public CreateJSFFormAction(final WebDesigner3 designer) {
		super(designer.getDesignEditSystem(), Messages.JSFElementActions_title_form_action,
				WebDesignerImages.getDescriptor("button.form")); //$NON-NLS-1$
		this.designer = designer;
		setId("jsf.new.form"); //$NON-NLS-1$
		setDescription(Messages.JSFElementActions_description_form_action);
		setToolTipText(Messages.JSFElementActions_description_form_action);
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.form.disabled")); //$NON-NLS-1$
	}

	protected IWebdesignerWizard createWizard() {
		CreateFormWizard wizard = new CreateFormWizard();
		wizard.setDesignEditSystem(designer);
		return wizard;
	}
}
