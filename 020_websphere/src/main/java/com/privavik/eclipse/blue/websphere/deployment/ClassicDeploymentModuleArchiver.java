package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.server.core.deployment.ModuleArchiver;

import java.io.OutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;

/** Packs a classic deployment into the archive the server installs (see getPackagedDeploymentLocation). */
public class ClassicDeploymentModuleArchiver extends ModuleArchiver {

	public ClassicDeploymentModuleArchiver(AbstractDeploymentPublisher publisher, IPublishedModuleDeployment deployment,
			OutputStream out, MultiStatus status) throws CoreException {
		super(publisher, deployment, out, status);
	}
}
