package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.IAppServer;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An app server that takes part in its deployments: it keys them by a configuration of its own,
 * can redeploy on its own, is told before and after each deployment, and reports its state.
 */
public interface IAppServer4 extends IAppServer {

	/** The project name inside a deployment id that this server made with getConfigurationId. */
	String projectNameFromDeploymentId(String deploymentId);

	/** The configuration the deployment goes to; part of the deployment's key. */
	String getConfigurationId(Deployment deployment);

	/** @return true when the server redeployed the deployment itself */
	boolean redeploy(Deployment deployment, IProgressMonitor monitor) throws PrivavikCoreException;

	void beforeDeployment(Deployment deployment, IProgressMonitor monitor) throws PrivavikCoreException;

	void afterDeployment(Deployment deployment, IProgressMonitor monitor) throws PrivavikCoreException;

	void beforeUndeployment(Deployment deployment, IProgressMonitor monitor) throws PrivavikCoreException;

	/** @return 0 starting, 1 started, 2 stopping, 3 stopped */
	int getServerState();
}
