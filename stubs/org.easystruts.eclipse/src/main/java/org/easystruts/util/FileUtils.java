// Stand-in for the EasyStruts library (no registry serves it): file helpers.
package org.easystruts.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public final class FileUtils {

	private FileUtils() {
	}

	/** Whether the project holds a file at the project-relative path. */
	public static boolean fileExist(IProject project, IPath path) {
		return project.getFile(path).exists();
	}
}
