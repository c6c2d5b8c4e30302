package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.portability.FormWizardPage;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The form tab of the web designer's property sheet: one form part, made for the selected element
 * by the FormPartFactory, in a managed form; setInput hands the element's property source to the
 * part.
 */
public class FormPropertiesPage extends FormWizardPage {

	private final WebdesignerFormPart formPart;

	public FormPropertiesPage(String id, FormToolkit toolkit, WebdesignerFormPart formPart) {
		super(id, toolkit);
		this.formPart = formPart;
	}

	protected void createFormContent(IManagedForm form) {
		formPart.createPart(form.getForm().getBody(), form.getToolkit());
		form.addPart(formPart);
	}

	public WebdesignerFormPart getFormPart() {
		return formPart;
	}

	public void setInput(Object input) {
		getManagedForm().setInput(input);
	}
}
