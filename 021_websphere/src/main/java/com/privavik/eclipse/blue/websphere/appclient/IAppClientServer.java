package com.privavik.eclipse.blue.websphere.appclient;

import com.privavik.eclipse.j2eedt.core.IEARProject;

import org.eclipse.core.runtime.CoreException;

/**
 * Supplies the launch settings needed to run an application client against a server.
 */
public interface IAppClientServer {

    public String[] getAppClientVMArgs( IEARProject earProject ) throws CoreException;
    public String[] getAppClientClasspath() throws CoreException;
    public String getAppClientMainClass();
    public String getEARDeploymentLocationForACPLaunch(IEARProject earProject);

    public String getHost();
    /**
     * The port is returned as a string.
     */
    public String getCORBABootstrapPort();

    /** Application clients are launched on this machine, so only a local server runs them. */
    public boolean isRemote();
}
