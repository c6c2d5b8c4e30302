/*
 * Exports a workspace EAR project as an archive through one page. init must run before addPages:
 * it builds the page and fills the page's package-visible earProjects list with every EAR project
 * from J2EECore, in order. performFinish hands the whole export to the page and always returns
 * true, so the wizard closes even when nothing was exported.
 */
package com.privavik.eclipse.export.wizard;

import com.privavik.eclipse.j2eedt.core.EARProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class EARExportWizard extends Wizard implements IExportWizard {
	IStructuredSelection selection;
	IWorkbench workbench;
	EARExportWizardPage exportPage;
	public EARExportWizard() {		
		setWindowTitle(Messages.EARExportWizardPage_title);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		this.exportPage = new EARExportWizardPage(""); //$NON-NLS-1$
		//Hand all EAR projects of the workspace to the page
		EARProject[] wp = J2EECore.getDefault().getEARProjects();
		// A fresh list per init; createControl reads its size and feeds the tree from it, so it
		// must be set before the page's controls are built.
		exportPage.earProjects = new ArrayList();
		for (int i=0 ; i<wp.length ; i++) {
			exportPage.earProjects.add(i, wp[i]);
		}
		setDefaultPageImageDescriptor(ExportPlugin.getDefault().getImageDescriptor(ExportPlugin.EAR_EXPORTWIZ_IMAGE));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		addPage(exportPage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		exportPage.finish();
		
		return true;
	}
}
