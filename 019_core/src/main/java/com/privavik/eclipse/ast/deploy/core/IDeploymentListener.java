package com.privavik.eclipse.ast.deploy.core;

import org.eclipse.core.runtime.IStatus;

/**
 * Told by the DeploymentManager when a deployment is deployed or undeployed, turns up to date or
 * out of date, or is redeployed.
 */
public interface IDeploymentListener {

	void deployed(Deployment deployment, IStatus result);

	void undeployed(Deployment deployment, IStatus result);

	void upToDateChanged(Deployment deployment, boolean upToDate);

	void redeployed(Deployment deployment);
}
