/*
 * Export wizard for WAR files that builds its single page in init, passing the workbench selection
 * to it, and sets the default page image. performFinish returns the page's finish result, so the
 * page decides whether the wizard closes.
 */
package com.privavik.eclipse.export.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class WARExportWizard extends Wizard implements IExportWizard {
	private IWorkbench workbench;
	private WARExportWizardPage exportPage;

	public WARExportWizard() {	
		setWindowTitle(Messages.WARExportWizardPage_title);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		exportPage = new WARExportWizardPage(Messages.WARExportWizard_title, selection);
		setDefaultPageImageDescriptor(ExportPlugin.getDefault().getImageDescriptor(ExportPlugin.WAR_EXPORTWIZ_IMAGE));
	}

	public void addPages() {
		addPage(exportPage);
	}

	public boolean performFinish() {
		return exportPage.finish();
	}
}
