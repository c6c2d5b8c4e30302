// Stand-in for Spring IDE's new beans config wizard: the main page creates the file, which is then
// registered as a config of its Spring project (.springBeans) and opened in the editor.
package org.springframework.ide.eclipse.beans.ui.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansModel;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;

public class NewBeansConfigWizard extends Wizard implements INewWizard {

	protected IStructuredSelection selection;
	protected NewBeansConfigFilePage mainPage;
	protected NamespaceSelectionWizardPage xsdPage;
	protected LinkToBeansConfigSetWizardPage linkPage;

	public NewBeansConfigWizard() {
		setWindowTitle("New Spring Bean Definition"); //$NON-NLS-1$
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
		IBeansProject project = BeansCorePlugin.getModel().getProject(file.getProject());
		if (project instanceof BeansProject) {
			((BeansModel) BeansCorePlugin.getModel()).addConfigFile((BeansProject) project, file);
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
