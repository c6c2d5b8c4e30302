/*
 * Creates a new JSF configuration file through a wizard. addPages turns the first selected element
 * into an initial directory path and passes it to the page. performFinish asks the page to create
 * the file, then selects it and opens an editor on it.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.DialogUtil;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

public final class NewJSFConfigWizard extends BasicNewFileResourceWizard {

	private NewJSFConfigWizardPage page;
	
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		setWindowTitle(IWizardStrings.WIZARD_JSF_CONFIG_FILE);
	}

	protected void initializeDefaultPageImageDescriptor() {
		super.initializeDefaultPageImageDescriptor();
	}

	public void addPages() {
		String path;
		if (!selection.isEmpty()) {
			Object selected = selection.getFirstElement();
			if (selected instanceof IAdaptable) {
				// The path stays null when nothing is selected, when the selection is not
				// adaptable, or when it adapts to no project, folder or file.
				path = adaptToResource(selected);
			} else
				path = null;
		} else {
			path = null;
		}

		page = new NewJSFConfigWizardPage(path);
		addPage(page);
	}
	
	/**
	 * These Class caches are filled on first use by adaptToResource and shared by all instances.
	 */
	static Class projectClass;

	static Class folderClass;

	static Class fileClass;

	/**
	 * Tries the project, folder and file adapters in that order. A web project gives its full web
	 * root path with WEB-INF appended. Any other project or folder gives its own full path. A file
	 * gives its parent's path; for example, /proj/src/a.xml gives /proj/src.
	 */
	private String adaptToResource(Object selected) {
		IAdaptable adaptable = (IAdaptable) selected;
		IResource resource;
		Class projectType = projectClass;
		if (projectType == null) {
			try {
				projectType = Class.forName("org.eclipse.core.resources.IProject");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			projectClass = projectType;
		}
		resource = (IResource) adaptable.getAdapter(projectType);
		if (resource == null) {
			Class folderType = folderClass;
			if (folderType == null) {
				try {
					folderType = Class.forName("org.eclipse.core.resources.IFolder");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				folderClass = folderType;
			}
			resource = (IResource) adaptable.getAdapter(folderType);
			if (resource == null) {
				Class fileType = fileClass;
				if (fileType == null) {
					try {
						fileType = Class.forName("org.eclipse.core.resources.IFile");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					fileClass = fileType;
				}
				resource = (IResource) adaptable.getAdapter(fileType);
				// A file maps to its parent folder because the page expects a directory.
				if (resource != null)
					resource = resource.getParent();
			}
		} else {
			IWebProject webProject = J2EECore.getDefault().getWebProject(
					resource.getName());
			if (webProject != null) {
				return webProject.getFullWebRootPath().append("WEB-INF")
						.toString();
			}
		}
		if (resource != null)
			return resource.getFullPath().toString();
		else
			return null;
	}

	public boolean performFinish() {
		IFile file = page.createNewFile();
		// Returning false keeps the wizard open after the page has already reported the failure.
		if (file == null)
			return false;
		selectAndReveal(file);

		// Open editor on new file.
		IWorkbenchWindow dw = getWorkbench().getActiveWorkbenchWindow();
		try {
			if (dw != null) {
				IWorkbenchPage workbenchPage = dw.getActivePage();
				if (workbenchPage != null) {
					IDE.openEditor(workbenchPage, file, true);
				}
			}
		} catch (PartInitException e) {
			// Failing to open the editor is reported, but the method still returns true because
			// the file was created.
			DialogUtil.openError(dw.getShell(),
					IWizardStrings.ERROR_CANNOT_OPEN_EDITOR, e.getMessage(), e);
		}
		return true;
	}

}
