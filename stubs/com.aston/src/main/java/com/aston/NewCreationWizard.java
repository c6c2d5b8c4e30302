// Stand-in for the com.aston web page creation wizards (served by no registry): a wizard that creates one file
// in a folder the user picks, with the content its subclass gives; the file may be opened once made.
package com.aston;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;

public abstract class NewCreationWizard extends Wizard {

	private final IProject project;
	private WizardNewFileCreationPage page;
	private boolean promptOpenInEditor;
	private String resultFilePath;
	private String resultFileName;

	protected NewCreationWizard(IProject project) {
		this.project = project;
	}

	/** The new file's extension, without the dot. */
	protected abstract String getFileExtension();

	/** The new file's first content. */
	protected abstract String getInitialContent(String fileName);

	public void setPromptOpenInEditor(boolean promptOpenInEditor) {
		this.promptOpenInEditor = promptOpenInEditor;
	}

	public void addPages() {
		page = new WizardNewFileCreationPage("newFile", project == null ? StructuredSelection.EMPTY //$NON-NLS-1$
				: new StructuredSelection(project));
		page.setTitle(getWindowTitle());
		page.setFileExtension(getFileExtension());
		addPage(page);
	}

	public boolean performFinish() {
		IFile file = createFile(page.getContainerFullPath().toString(), page.getFileName());
		if (file == null)
			return false;
		if (promptOpenInEditor)
			open(file);
		return true;
	}

	/** Creates the file (folder: a workspace path) and keeps its place as the result; null when it cannot be made. */
	public IFile createFile(String folder, String fileName) {
		if (fileName.indexOf('.') < 0)
			fileName = fileName + "." + getFileExtension(); //$NON-NLS-1$
		IFile file = project.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(folder).append(fileName));
		try {
			if (!file.exists())
				file.create(new ByteArrayInputStream(getInitialContent(fileName).getBytes(StandardCharsets.UTF_8)), true, null);
		} catch (org.eclipse.core.runtime.CoreException e) {
			return null;
		}
		resultFilePath = folder;
		resultFileName = fileName;
		return file;
	}

	private void open(IFile file) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null)
			return;
		try {
			IDE.openEditor(window.getActivePage(), file);
		} catch (PartInitException e) {
			// the file stays made; only its editor did not open
		}
	}

	/** The workspace path of the new file's folder, after finish. */
	public String getResultFilePath() {
		return resultFilePath;
	}

	public String getResultFileName() {
		return resultFileName;
	}
}
