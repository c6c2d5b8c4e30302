/*
 * Opens a wizard by id in a dialog when run. run looks the id up in the new-wizard registry first
 * and falls back to the import registry; if neither knows it, nothing opens. Wizards that are
 * workbench wizards are initialized with the active page's structured selection, or an empty one
 * when there is none, and a CoreException from creating the wizard is logged.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class OpenWizardRunnable implements Runnable {

	private Shell parentShell;
	private String wizardId;
	
	public OpenWizardRunnable(Shell shell, String id){
		this.parentShell = shell;
		this.wizardId = id;
	}
	
	public void run() {
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(wizardId);
		if(descriptor == null){
			descriptor = PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(wizardId);
		}
		try {
			if (descriptor != null) {
				Object wizard = descriptor.createWizard();
				if (wizard instanceof IWorkbenchWizard) {
					IWorkbenchWizard newWiz = (IWorkbenchWizard) wizard;
					newWiz.init(PlatformUI.getWorkbench(), getSelection());
				}
				// The dialog is parented to the shell given at construction and titled with the
				// wizard's own window title.
				WizardDialog wd = new WizardDialog(parentShell, (IWizard) wizard);
				wd.setTitle(((IWizard) wizard).getWindowTitle());
				wd.open();				
			}
		} catch (CoreException e) {
			CodeWelcomePlugin.getDefault().log(e);
		}
	}
	
	private IStructuredSelection getSelection(){
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
            IWorkbenchPage activePage = window.getActivePage();
            if (activePage != null) {
                ISelection selection = activePage.getSelection();
                if (selection instanceof IStructuredSelection) {
                    return (IStructuredSelection)selection;
                }
            }
        }
		// Fallback when there is no active window or page, or the selection is not structured, so
		// init never receives null.
		return new StructuredSelection();
	}
}
