/*
 * Wizard dialog whose Next button can carry a custom label, set either before or after the button
 * bar exists.
 */
package com.privavik.eclipse.dashboard.wizards;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TemplateWizardDialog extends WizardDialog {

	/**
	 * Label held until createButtonsForButtonBar runs; it stays null when none was requested
	 * early, which leaves the default label.
	 */
	private String nextButtonText;

	public TemplateWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	/**
	 * Changes the live button if it exists, otherwise remembers the text for
	 * createButtonsForButtonBar.
	 */
	public void setNextButtonText(String text) {
		Button nextBtn= getButton(IDialogConstants.NEXT_ID);
		if (nextBtn != null && !nextBtn.isDisposed())
			nextBtn.setText(text);
		else
			nextButtonText= text;
	}

	protected void createButtonsForButtonBar(final Composite parent) {
		super.createButtonsForButtonBar(parent);
		final Button nextBtn= getButton(IDialogConstants.NEXT_ID);
		if (nextButtonText != null && nextBtn != null && !nextBtn.isDisposed())
			nextBtn.setText(nextButtonText);
	}
}
