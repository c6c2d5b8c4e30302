package com.privavik.eclipse.core.portability;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * A page whose control is a scrolled form made with a given toolkit and managed by a ManagedForm;
 * subclasses fill the form in createFormContent. The toolkit stays its owner's: dispose disposes
 * the form only.
 */
public abstract class FormWizardPage extends WizardPage {

	private final FormToolkit toolkit;

	private ManagedForm managedForm;

	public FormWizardPage(String id, FormToolkit toolkit) {
		super(id);
		this.toolkit = toolkit;
	}

	public void createControl(Composite parent) {
		ScrolledForm form = toolkit.createScrolledForm(parent);
		managedForm = new ManagedForm(toolkit, form);
		createFormContent(managedForm);
		setControl(form);
	}

	protected abstract void createFormContent(IManagedForm form);

	public IManagedForm getManagedForm() {
		return managedForm;
	}

	public FormToolkit getToolkit() {
		return toolkit;
	}

	public void dispose() {
		if (managedForm != null)
			managedForm.dispose();
		super.dispose();
	}
}
