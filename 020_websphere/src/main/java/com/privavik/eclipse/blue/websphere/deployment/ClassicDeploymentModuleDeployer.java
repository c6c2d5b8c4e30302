package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.server.core.deployment.ModuleDeployer;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.PublishDeltaKind;

/**
 * Deploys the files of a classic deployment. Once the application is installed (its app-name is
 * recorded), changes are written straight into the server's exploded copy of it.
 */
public class ClassicDeploymentModuleDeployer extends ModuleDeployer {

	protected final AbstractDeploymentPublisher publisher;

	public ClassicDeploymentModuleDeployer(AbstractDeploymentPublisher publisher, PublishDeltaKind publishDelta,
			IPublishedModuleDeployment rootDeployment, MultiStatus status) throws CoreException {
		super(publisher, publishDelta, rootDeployment, status);
		this.publisher = publisher;
	}

	/** Where the publisher puts the application's archive. */
	protected IPath getPackagedDeploymentLocation() {
		return ((ClassicDeploymentPublisher) factory).getPackagedDeploymentLocation();
	}

	/** Where the server keeps its exploded copy of the installed application. */
	protected IPath getExplodedDeploymentLocation(String appName) {
		return ((ClassicDeploymentPublisher) factory).getExplodedDeploymentLocation(appName);
	}

	/**
	 * Runs from the superclass constructor, so the publisher is taken from the factory field (set
	 * before), not from this class's own field.
	 */
	@Override
	protected File getTargetDirectory() {
		String appName = deployment.getAttribute("app-name"); //$NON-NLS-1$
		IPath exploded = appName == null ? null
				: ((ClassicDeploymentPublisher) factory).getExplodedDeploymentLocation(appName);
		return exploded != null ? exploded.toFile() : super.getTargetDirectory();
	}
}
