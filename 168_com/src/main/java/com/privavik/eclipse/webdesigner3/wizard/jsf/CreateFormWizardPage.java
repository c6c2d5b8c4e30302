/*
 * Wizard page for a JSF form. It adds a rendered check box to the controls of ParametersWizardPage
 * and writes its state as the rendered attribute. The page runs inside CreateFormWizard, whose
 * designer supplies the prefix for the JSF core tag library.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.swt.widgets.Composite;

/**
 * The wizard page for adding JSF forms.
 */
public final class CreateFormWizardPage extends ParametersWizardPage {
	private static final String PAGE_DESCRIPTION = Messages.jsf_CreateFormWizardPage_description;
	private static final String PAGE_NAME = "CreateJSFForm";
	private static final String PAGE_TITLE = Messages.jsf_CreateFormWizardPage_title;
	/**
	 * The rendered flag.
	 */
	private SelectionButtonDialogField rendered;

	/**
	 * Constructor.
	 */
	public CreateFormWizardPage() {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, true);
		setImageDescriptor(WebDesignerImages.getDescriptor("wizard.form")); //$NON-NLS-1$
	}

	@Override
	protected void childAddBasicControls(Composite composite) {
		// The box is checked by default, so an untouched page reports rendered as selected.
		rendered = JSFWizardUtil.createCheckBox(
				composite,
				Messages.CreateFormWizardPage_label_rendered,
				getAdapter());
		rendered.setSelection(true);
	}

	@Override
	protected void childAppendAttributeValues(StringBuffer buffer) {
		JSFWizardUtil.appendAttribute(buffer, rendered, "rendered"); //$NON-NLS-1$
	}

	@Override
	protected String getTLDPrefix() {
		// The cast ties this page to CreateFormWizard. getDesigner returns whatever
		// setDesignEditSystem stored, which is null if that method was never called.
		CreateFormWizard wizard = (CreateFormWizard) getWizard();
		WebDesigner3 designer = wizard.getDesigner();
		return JSPDocumentTLDInfoUtil.getTLDPrefix(designer,
				"http://java.sun.com/jsf/core");
	}
}
