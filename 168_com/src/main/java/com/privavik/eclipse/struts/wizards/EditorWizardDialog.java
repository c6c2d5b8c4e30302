/*
 * Wizard dialog whose Finish button is given a save caption once the dialog's contents, and so its
 * buttons, exist; setFinishLabel with null puts back the standard Finish text.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EditorWizardDialog extends WizardDialog {

	public EditorWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	protected Control createContents(Composite parent) {
		// The button bar is built inside super.createContents, so the relabelling has to come
		// after it, where getButton can find the button.
		Control ctrl = super.createContents(parent);
		setFinishLabel(Messages.EditorWizardDialog_button_save);
		return ctrl;
	}
	
	protected void setFinishLabel(String label) {
		final Button button = getButton(IDialogConstants.FINISH_ID);
		if (button == null)
			return;
		if (label == null) {
			// Skips the relayout when the button already shows the standard label.
			if (button.getText().equals(IDialogConstants.FINISH_LABEL))
				return;
			button.setText(IDialogConstants.FINISH_LABEL);
			button.getParent().layout(true);
			
		} else {
			button.setText(label);
			button.getParent().layout(true);
		}
	}
}
