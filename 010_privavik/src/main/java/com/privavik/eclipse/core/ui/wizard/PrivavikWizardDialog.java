/*
 * Wizard dialog that registers page listeners on PrivavikWizard instances once the contents exist,
 * and adjusts the shell style through PlatformSWTUtil. It also makes button lookup and the finish
 * and cancel actions public, so outside code can reach the buttons and drive the wizard.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Extensions to {@link WizardDialog}.
 */
public class PrivavikWizardDialog extends WizardDialog {

    public PrivavikWizardDialog(Shell parentShell, IWizard newWizard) {
	super(parentShell, newWizard);
    }

    @Override
    protected Control createContents(Composite parent) {
	// Page listeners are registered only after the superclass has built the contents, and only for
	// PrivavikWizard instances.
	Control control = super.createContents(parent);
	if (getWizard() instanceof PrivavikWizard)
	    ((PrivavikWizard)getWizard()).registerPageListeners();
	return control;
    }

    @Override
    public int getShellStyle() {
	return PlatformSWTUtil.createPrimaryModalStyleForWindow(super
			.getShellStyle());
    }

    /**
     * Widened to public. It returns null for an id whose button has not been created, for example
     * before the contents are built.
     */
    @Override
    public Button getButton(int id) {
	return super.getButton(id);
    }

    /**
     * WizardDialog creates Back and Next only when the wizard needs previous and next buttons, so
     * these two getters may return null.
     */
    public Button getBackButton() {
	return getButton(IDialogConstants.BACK_ID);
    }

    public Button getNextButton() {
	return getButton(IDialogConstants.NEXT_ID);
    }

    public Button getFinishButton() {
	return getButton(IDialogConstants.FINISH_ID);
    }

    public Button getCancelButton() {
	return getButton(IDialogConstants.CANCEL_ID);
    }

    @Override
    public void finishPressed() {
	super.finishPressed();
    }

    @Override
    public void cancelPressed() {
	super.cancelPressed();
    }
}
