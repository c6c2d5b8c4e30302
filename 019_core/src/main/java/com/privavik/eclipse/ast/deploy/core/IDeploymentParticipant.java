package com.privavik.eclipse.ast.deploy.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Takes part in the deployment builder's runs: registered at the extension point
 * com.privavik.eclipse.ast.deploy.core.deploymentParticipants, it is handed each build of a project
 * that carries the builder (see DeploymentCore.addBuilderCommandIfNeeded).
 */
public interface IDeploymentParticipant {

	/**
	 * @param delta the changes since the last build; null on a full build
	 */
	void build(IProject project, IResourceDelta delta, IProgressMonitor monitor) throws CoreException;
}
