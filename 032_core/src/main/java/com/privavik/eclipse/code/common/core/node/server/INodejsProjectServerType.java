package com.privavik.eclipse.code.common.core.node.server;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A server is matched to its type through the launch configuration. NodejsProjectServer.create
 * returns null when no registered type handles a configuration, so results of type lookups must be
 * null-checked. The launch configuration type id returned here is what findServerType(String)
 * compares against.
 */
public interface INodejsProjectServerType {
    /**
     * Returns the launch configuration type that is handled by this server
     * type.
     * 
     * @return Launch configuration type.
     */
    public String getLaunchConfigurationType();

    /**
     * Returns the name for this server type.
     * 
     * @return Server type name.
     */
    public String getName();

    /**
     * Returns if this server implementation is automatically enabled for the
     * supplied project.
     * 
     * @param project
     *            the project
     * @return {@code true} if this server implementation applies to this
     *         project
     * @throws CoreException
     *             thrown if there are problems looking up data for determining
     *             if a project was applies to this server implementation
     */
    public boolean isAutomaticallyEnabledFor(IProject project)
            throws CoreException;

    /**
     * Creates a stub server instance. The launch configuration for which this
     * server instance is used is obtained from the project folder.
     * 
     * @param project
     *            Project that has a server configuration.
     * 
     * @return Server instance wrapper for this server type.
     * @throws CoreException
     *             Whenever the stub server cannot be mapped to the supplied
     *             project.
     */
    public INodejsProjectServer createStubServer(INodejsProject project) throws CoreException;
}
