package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.server.core.deployment.IDeploymentProcessorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.server.core.model.DeployMode;
import org.eclipse.wst.server.core.model.PublishDeltaKind;

/**
 * Publishes one root deployment to a WebSphere server in one way (its type: loose-config,
 * classic or remote), the value of the server's publisher-type attribute. It makes the archivers and
 * deployers of the server's normal (file) deployment.
 */
public interface IDeploymentPublisher extends IDeploymentProcessorFactory {

	String getType();

	/** Whether the files are first deployed by the server's normal (file) deployment. */
	boolean needsNormalDeployment();

	String getDeploymentLocation();

	DeployMode getDeploymentDeployMode(PublishDeltaKind publishDelta);

	/** Deploys (installs or updates) the application on the server. */
	void publishDeployment(PublishDeltaKind publishDelta, SubMonitor monitor) throws CoreException;

	/** Removes the files this publisher left for the deployment. */
	void cleanupDeployment(SubMonitor monitor) throws CoreException;
}
