package com.privavik.eclipse.server.core.deployment;

import java.io.OutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.PublishDeltaKind;

/** Makes the processors that publish a deployment: as an archive, or into a directory. */
public interface IDeploymentProcessorFactory {
	ModuleArchiver createModuleArchiver(IPublishedModuleDeployment deployment, OutputStream out, MultiStatus status)
			throws CoreException;

	ModuleDeployer createModuleDeployer(PublishDeltaKind publishDelta, IPublishedModuleDeployment deployment,
			MultiStatus status) throws CoreException;
}
