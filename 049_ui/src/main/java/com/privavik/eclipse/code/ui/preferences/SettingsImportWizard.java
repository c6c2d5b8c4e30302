/*
 * Wraps one SettingsImportWizardPage as a workbench import wizard. init must create the page
 * before addPages registers it. Whether Finish is enabled, and what it does, are both passed on to
 * the page.
 */
package com.privavik.eclipse.code.ui.preferences;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class SettingsImportWizard extends Wizard implements IImportWizard {

	private SettingsImportWizardPage mainPage;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("CodeMix Settings Import");
		setNeedsProgressMonitor(true);

		mainPage = new SettingsImportWizardPage();
	}

	@Override
	public void addPages() {
		super.addPages();
		addPage(mainPage);
	}

	@Override
	public boolean canFinish() {
		// Finish is enabled only while the page accepts its current file path.
		return mainPage.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		return mainPage.finish();
	}

}
