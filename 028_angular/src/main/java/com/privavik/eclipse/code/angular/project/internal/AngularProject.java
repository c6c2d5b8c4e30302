/*
 * Adapts a plain Angular project that has no CLI config, so getTSConfigFiles always returns an
 * empty array rather than null.
 */
package com.privavik.eclipse.code.angular.project.internal;

import com.privavik.eclipse.code.angular.project.IAngularProject;
import com.privavik.eclipse.code.common.core.project.internal.NodejsProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class AngularProject extends NodejsProject implements IAngularProject {

	protected AngularProject(IProject project) {
		super(project);
	}

	@Override
	public IFile[] getTSConfigFiles() throws CoreException {
		return new IFile[0];
	}
}
