package com.privavik.eclipse.struts.dialogs;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Shows the folders and the XML files (struts-config.xml, module configs, ...) of a web application, and lets the
 * user pick one of its files.
 */
public class XmlFileFilter extends ViewerFilter {

	private final List<String> extensions;

	public XmlFileFilter() {
		this(new String[] { "xml" }); //$NON-NLS-1$
	}

	/** Keeps the folders and the files with one of the extensions (any file when none is given). */
	public XmlFileFilter(String[] theExtensions) {
		extensions = Arrays.asList(theExtensions);
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IContainer)
			return true;
		return element instanceof IFile && accepts((IFile) element);
	}

	/** Whether the file has one of the extensions. */
	public boolean accepts(IFile file) {
		return extensions.isEmpty() || (file.getFileExtension() != null && extensions.contains(file.getFileExtension().toLowerCase()));
	}

	/**
	 * Lets the user pick an XML file below the web application folder webAppPath ("project/WebRoot", relative to the
	 * workspace); its path relative to that folder ("/WEB-INF/struts-config.xml"), or null when cancelled.
	 */
	public static Object openXmlFileDialog(IProject project, String webAppPath, String title, String message) {
		return openFileDialog(project, webAppPath, title, message, new XmlFileFilter());
	}

	/** The dialog of the filter's files below the web application folder (the project when it has no such folder). */
	static String openFileDialog(IProject project, String webAppPath, String title, String message, final XmlFileFilter filter) {
		IResource found = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(webAppPath));
		final IContainer webApp = (found instanceof IContainer) ? (IContainer) found : project;
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setInput(webApp);
		dialog.addFilter(filter);
		dialog.setAllowMultiple(false);
		dialog.setValidator(selection -> (selection.length == 1 && selection[0] instanceof IFile)
				? Status.OK_STATUS : new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID, "")); //$NON-NLS-1$
		if (dialog.open() != Window.OK)
			return null;
		return webAppRelativePath(webApp, (IFile) dialog.getFirstResult());
	}

	/** The file's path below the web application folder, starting with "/". */
	public static String webAppRelativePath(IContainer webApp, IFile file) {
		IPath path = file.getFullPath().makeRelativeTo(webApp.getFullPath());
		return path.makeAbsolute().toString();
	}
}
