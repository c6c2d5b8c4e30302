/*
 * A wrapper for projects carrying the utility facet: it reports the UTILITY type, has no
 * deployment descriptor path and no artifact edit.
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IUtilityProject;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.ArtifactEdit;

public class UtilityProject extends JEEProject implements IUtilityProject {
	public UtilityProject(IProject theProject)
	throws CoreException {
		super(theProject);
	}

	@Override
	public JEEProjectType getType() {
		return JEEProjectType.UTILITY;
	}

	@Override
	protected String internalGetDDPath() {
		// Null because a utility project has no deployment descriptor.
		return null;
	}

	@Override
	protected ArtifactEdit createArtifactEditForRead() {
		// No artifact edit is created, so there is no model to open for reading.
		return null;
	}
}
