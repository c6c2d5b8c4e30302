package com.privavik.eclipse.easie.core;

import com.privavik.eclipse.core.PrivavikCoreException;

import org.eclipse.core.runtime.IPath;

/**
 * A server that the deployment tells when a module was deployed to it and before one is removed.
 */
public interface IAppServer2 extends IAppServer {

    void afterDeployment(IPath theDeploymentPath, boolean theIsExplodedFlag, int theProjectType) throws PrivavikCoreException;

    void beforeUndeployment(IPath theDeploymentPath, boolean theIsExplodedFlag, int theProjectType) throws PrivavikCoreException;
}
