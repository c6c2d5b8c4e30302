/*
 * Resource visitor run by beginReportingTaskMarkers that deletes non-task markers from accessible
 * files whose extension is validated by the build or watch task, unless a change handler is
 * registered for the file's path.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.core.engine.ChangeHandlerManager;
import com.privavik.eclipse.code.ui.problem.CodeMarkerUtil;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

class TaskMarkerVisitor implements IResourceVisitor {

	final BuildTaskParticipant participant;
	private final Set exts;

	TaskMarkerVisitor(BuildTaskParticipant participant, Set exts) {
		this.participant = participant;
		this.exts = exts;
	}

	public boolean visit(IResource resource) throws CoreException {
		if (resource.isAccessible() && resource.getType() == IResource.FILE) {
			// A file without an extension yields null, which the HashSet built by
			// beginReportingTaskMarkers never contains, so such files are skipped.
			if (exts.contains(resource.getFileExtension())) {
				IFile file = (IFile) resource;

				// files with a change handler keep their markers
				boolean hasChangeHandler = ChangeHandlerManager
						.hasHandler(file.getLocation().toFile().getPath());
				if (!hasChangeHandler) {
					CodeMarkerUtil.deleteNonTaskMarkers(file);
				}
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
}
