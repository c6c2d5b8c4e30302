package com.privavik.eclipse.ast.deploy.core.packaging;

import com.privavik.eclipse.ast.deploy.core.Deployment;

import java.io.File;

/**
 * Decides which files a deployment copies, packages or deletes. An app server that filters its
 * deployments implements it; Deployment.deploy brackets each deploy with begin/end.
 */
public interface IPackagingFilter {

	void beginDeploymentPackaging(Deployment deployment);

	void endDeploymentPackaging(Deployment deployment);

	/** @return whether the file (source of a copy, or the deployed file to delete) is handled */
	boolean accept(File file);
}
