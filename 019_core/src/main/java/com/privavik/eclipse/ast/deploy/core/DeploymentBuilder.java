package com.privavik.eclipse.ast.deploy.core;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The deployment builder (DeploymentCore.BUILDER_ID): hands each build of its project to every
 * registered deployment participant, with the project's delta (none on a full build). A
 * participant that fails is logged and the others still run.
 */
public class DeploymentBuilder extends IncrementalProjectBuilder {

	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		IResourceDelta delta = kind == FULL_BUILD ? null : getDelta(project);
		for (IDeploymentParticipant participant : DeploymentCore.getDefault().getDeploymentParticipants()) {
			try {
				participant.build(project, delta, monitor);
			} catch (CoreException e) {
				DeploymentCore.getDefault().log(e);
			}
		}
		return null;
	}
}
