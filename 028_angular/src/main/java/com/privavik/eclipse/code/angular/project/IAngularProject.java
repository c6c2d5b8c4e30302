package com.privavik.eclipse.code.angular.project;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Represents Angular project. A particular set of services are exposed on
 * different levels - project models.
 */
public interface IAngularProject extends INodejsProject {

	/**
	 * Finds the tsconfig files referenced by the project's Angular CLI config
	 */
	public IFile[] getTSConfigFiles() throws CoreException;

}
