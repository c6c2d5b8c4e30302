package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.ast.deploy.core.packaging.IPackagingFilter;

import java.io.File;

/**
 * The filter of a deployment whose server does not filter: every file is handled.
 */
public class DummyPackagingFilter implements IPackagingFilter {

	public void beginDeploymentPackaging(Deployment deployment) {
	}

	public void endDeploymentPackaging(Deployment deployment) {
	}

	public boolean accept(File file) {
		return true;
	}
}
