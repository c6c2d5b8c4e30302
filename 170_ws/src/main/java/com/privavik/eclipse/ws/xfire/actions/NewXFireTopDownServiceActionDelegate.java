/*
 * Saves dirty editors, then opens the new web service wizard in the mode held by the mode field.
 * The wizard is initialized with the active page's selection only when that selection is
 * structured. Subclasses set mode before calling run to pick another mode.
 */
package com.privavik.eclipse.ws.xfire.actions;

import com.privavik.eclipse.core.ui.dialog.MERefactoringSaveHelper;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceWizard;
import com.privavik.eclipse.ws.xfire.wizards.XFireWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

public class NewXFireTopDownServiceActionDelegate extends
		ActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Defaults to 1 and is read once per run when the wizard is built, so a subclass must set it
	 * before calling super.run.
	 */
	protected int mode;
	public NewXFireTopDownServiceActionDelegate() {
		mode = 1;
	}

	public void run(IAction action) {
        
        MERefactoringSaveHelper refactoringSaveHelper = new MERefactoringSaveHelper(1);
        if ( !refactoringSaveHelper.saveEditors( PlatformUIUtil.getActiveShell()) )
            return;		
		
		XFireWizard wizard = new NewWebServiceWizard(mode);
		ISelection selection = UIUtil.getActivePage().getSelection();
		// For a non-structured selection, such as text in an editor, init is skipped and the
		// wizard opens uninitialized.
		if (selection instanceof IStructuredSelection) {
			wizard.init(Util.getWorkbench(), (IStructuredSelection) selection);
		}
		WizardUtil.launchWizard(wizard);
	}

	public void init(IWorkbenchWindow window) {
		
	}
}
