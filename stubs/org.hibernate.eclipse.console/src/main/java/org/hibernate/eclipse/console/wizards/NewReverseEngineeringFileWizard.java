// Stand-in for the Hibernate Tools console plug-in: the wizard that creates a reverse-engineering settings file
// (hibernate.reveng.xml) in a folder of the workspace.
package org.hibernate.eclipse.console.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewReverseEngineeringFileWizard extends Wizard implements INewWizard {

	private static final String DEFAULT_NAME = "hibernate.reveng.xml"; //$NON-NLS-1$

	private static final String EMPTY_SETTINGS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
			+ "<!DOCTYPE hibernate-reverse-engineering PUBLIC \"-//Hibernate/Hibernate Reverse Engineering DTD 3.0//EN\" " //$NON-NLS-1$
			+ "\"http://hibernate.sourceforge.net/hibernate-reverse-engineering-3.0.dtd\" >\n\n" //$NON-NLS-1$
			+ "<hibernate-reverse-engineering>\n</hibernate-reverse-engineering>\n"; //$NON-NLS-1$

	private IStructuredSelection selection;

	private WizardNewFileCreationPage page;

	private IPath createdFilePath;

	public NewReverseEngineeringFileWizard() {
		setWindowTitle("Create Hibernate Reverse Engineering file (reveng.xml)"); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		this.selection = currentSelection;
	}

	public void addPages() {
		page = new WizardNewFileCreationPage("reveng", selection) { //$NON-NLS-1$
			protected InputStream getInitialContents() {
				return openContentStream(null);
			}
		};
		page.setTitle("Hibernate Reverse Engineering File"); //$NON-NLS-1$
		page.setDescription("Create a reverse engineering settings file"); //$NON-NLS-1$
		page.setFileName(DEFAULT_NAME);
		page.setFileExtension("xml"); //$NON-NLS-1$
		addPage(page);
	}

	public boolean performFinish() {
		IFile file = page.createNewFile();
		if (file == null)
			return false;
		createdFilePath = file.getFullPath();
		return true;
	}

	/** The path of the file that the wizard created (null: none, e.g. cancelled). */
	public IPath getCreatedFilePath() {
		return createdFilePath;
	}

	/** The content of a new settings file: the given text, or (null) an empty settings document. */
	public static InputStream openContentStream(String content) {
		return new ByteArrayInputStream((content != null ? content : EMPTY_SETTINGS).getBytes(StandardCharsets.UTF_8));
	}
}
