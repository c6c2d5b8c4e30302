/*
 * Resource visitor for ExtensionChangeJob that deletes non-task markers from accessible files
 * whose extension is in changedExtensions and adds each such file to the shared matchingFiles set.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.ui.problem.CodeMarkerUtil;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

class ExtensionChangeVisitor implements IResourceVisitor {

	final ExtensionChangeJob job;
	private final Set changedExtensions;
	private final Set matchingFiles;

	ExtensionChangeVisitor(ExtensionChangeJob job, Set changedExtensions, Set matchingFiles) {
		this.job = job;
		this.changedExtensions = changedExtensions;
		this.matchingFiles = matchingFiles;
	}

	public boolean visit(IResource resource) throws CoreException {
		if (resource.isAccessible() && resource.getType() == IResource.FILE) {
			String ext = resource.getFileExtension();
			if (ext != null) {
				if (changedExtensions.contains(ext)) {
					CodeMarkerUtil.deleteNonTaskMarkers((IFile) resource);
					matchingFiles.add((IFile) resource);
					return true;
				}
			}
			// A file's return value does not matter; containers, including inaccessible ones,
			// return true so the walk keeps descending.
			return false;
		} else {
			return true;
		}
	}
}
