// Stand-in for the BIRT report designer's New Report wizard (org.eclipse.birt.report.designer.ui.ide, served by no
// registry). The designer is not rebuilt: the wizard asks for a folder and a file name and creates an empty report
// design there (a report element with no content), which the designer would then open.
package org.eclipse.birt.report.designer.ui.ide.wizards;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class NewReportWizard extends BasicNewResourceWizard {

	static final String EMPTY_DESIGN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\">\n</report>\n";

	private String cheatSheetId;
	private WizardNewFileCreationPage page;

	/** The cheat sheet that opened the wizard, or null. */
	public void setCheatSheetId(String cheatSheetId) {
		this.cheatSheetId = cheatSheetId;
	}

	public String getCheatSheetId() {
		return cheatSheetId;
	}

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		setWindowTitle("New Report");
	}

	public void addPages() {
		page = new WizardNewFileCreationPage("NewReport", getSelection() == null ? org.eclipse.jface.viewers.StructuredSelection.EMPTY : getSelection()) {
			protected java.io.InputStream getInitialContents() {
				return new ByteArrayInputStream(EMPTY_DESIGN.getBytes(StandardCharsets.UTF_8));
			}
		};
		page.setTitle("Report");
		page.setDescription("Create a new report design.");
		page.setFileName("new_report.rptdesign");
		page.setFileExtension("rptdesign");
		addPage(page);
	}

	public boolean performFinish() {
		IFile file = page.createNewFile();
		if (file == null) {
			return false;
		}
		selectAndReveal(file);
		return true;
	}
}
