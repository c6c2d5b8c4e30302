// Stand-in for Spring IDE Web Flow's new flow wizard: the main page creates the flow file, which is
// then opened in the editor.
package org.springframework.ide.eclipse.webflow.ui.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;

public class NewWebflowConfigWizard extends Wizard implements INewWizard {

	protected IStructuredSelection selection;
	protected WizardNewFileCreationPage mainPage;
	protected LinkToBeansConfigWizardPage linkPage;

	public NewWebflowConfigWizard() {
		setWindowTitle("New Web Flow Definition"); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	public boolean performFinish() {
		IFile file = mainPage.createNewFile();
		if (file == null) {
			return false;
		}
		IWorkbenchPage page = PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
				? PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() : null;
		if (page != null) {
			try {
				IDE.openEditor(page, file);
			} catch (PartInitException e) {
				// the file is created; it stays unopened
			}
		}
		return true;
	}
}
