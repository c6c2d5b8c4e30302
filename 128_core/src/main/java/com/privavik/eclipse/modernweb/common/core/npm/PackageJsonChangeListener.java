/*
 * Reacts to workspace change events by gathering, through NodeModulesDeltaVisitor, the projects
 * whose node_modules folder changed, and hands them to the shared validation buffer so their
 * package.json is checked again.
 */
package com.privavik.eclipse.modernweb.common.core.npm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;

class PackageJsonChangeListener implements IResourceChangeListener {

	@Override
	public void resourceChanged(IResourceChangeEvent event) {

		if (event.getDelta() != null) {
			List<IProject> projectsToValidate = new ArrayList<>();
			try {
				// A CoreException ends the walk early, but projects gathered before it are still
				// validated.
				event.getDelta().accept(new NodeModulesDeltaVisitor(this, projectsToValidate));
			} catch (CoreException e) {
			}
			if (!projectsToValidate.isEmpty()) {
				PackageJsonNPMValidator.validationBuffer.validate(projectsToValidate);
			}
		}
	}

}
