/*
 * Rewrites root-relative resource paths as file URLs under the web root of the project whose file
 * is open in the active editor. fixWebrootPath asks getWebrootPath for the active editor's input,
 * adapted to IFile, and maps it to the web root's location on disk. A missing window, page,
 * editor, file or web project, or a file outside the web root, yields null, and the string is then
 * returned unchanged.
 */
package com.privavik.eclipse.webdesigner3.preview;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

final public class PreviewUtils {
	
	private static String getWebrootPath() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				IEditorPart part = page.getActiveEditor();
				if (part != null) {
					IEditorInput input = part.getEditorInput();
					IFile file;
					// The IFile class object is loaded lazily and cached in a static field shared
					// by all callers.
					Class iFileClass = PreviewUtils.iFileClass;
					if (iFileClass == null) {
						try {
							iFileClass = Class.forName("org.eclipse.core.resources.IFile"); //$NON-NLS-1$
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						PreviewUtils.iFileClass = iFileClass;
					}
					file = (IFile) input.getAdapter(iFileClass);
					return getWebrootPath(file);
				}
			}
		}
		return null;
	}
	
	private static String getWebrootPath(IFile file) {
		if (file != null) {
			IWebProject project = J2EECore.getDefault().getWebProject(file.getProject());
			if (project != null) {
				IPath path = project.getFullWebRootPath();
				// Only files under the web root qualify; the result is the web root's disk
				// location with forward slashes.
				if (path.isPrefixOf(file.getFullPath())) {
					return project.getProject().getLocation().append(project.getWebRootPath()).toPortableString();
				}
			}
		}
		return null;
	}

	static Class iFileClass;

	private PreviewUtils() {
		// util class
	}

	public static String fixWebrootPath(String string) {
		String webrootPath = getWebrootPath();
		if ((string.startsWith("/") || string.startsWith("\\")) && webrootPath != null) {
			return new StringBuffer("file://").append(webrootPath).append(string).toString();
		} else {
			return string;
		}
	}
}
