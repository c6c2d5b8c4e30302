/*
 * A wizard dialog that, once its contents are built, has a PrivavikWizard register itself for
 * page-changing and page-changed events. It also makes its buttons reachable from outside, which
 * PrivavikWizard and PrivavikWizardPage use. Its shell style is the inherited style passed through
 * PlatformSWTUtil.
 */
package com.privavik.eclipse.code.common.ui.wizard;

import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PrivavikWizardDialog extends WizardDialog
{

    public PrivavikWizardDialog(Shell parentShell, IWizard newWizard)
    {
        super(parentShell, newWizard);
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // The base contents, including pages and buttons, are built before the wizard registers
        // its listeners, so the wizard can use them when events arrive.
        Control control = super.createContents(parent);
        if (getWizard() instanceof PrivavikWizard)
        {
            ((PrivavikWizard) getWizard()).registerPageListeners();
        }
        return control;
    }

    @Override
    public int getShellStyle()
    {
        // The inherited style is the input, and PlatformSWTUtil's result is used as the shell
        // style.
        return PlatformSWTUtil
                .createPrimaryModalStyleForWindow(super.getShellStyle());
    }

    @Override
    public Button getButton(int id)
    {
        // Overridden only to make the inherited protected method public, so PrivavikWizard can
        // reach the buttons.
        return super.getButton(id);
    }

    public Button getBackButton()
    {
        return getButton(IDialogConstants.BACK_ID);
    }

    public Button getNextButton()
    {
        return getButton(IDialogConstants.NEXT_ID);
    }

    public Button getFinishButton()
    {
        return getButton(IDialogConstants.FINISH_ID);
    }

    public Button getCancelButton()
    {
        return getButton(IDialogConstants.CANCEL_ID);
    }

    /**
     * Widening finishPressed and cancelPressed from protected to public lets code outside the
     * dialog trigger them as if the button were pressed.
     */
    @Override
    public void finishPressed()
    {
        super.finishPressed();
    }

    @Override
    public void cancelPressed()
    {
        super.cancelPressed();
    }
}
