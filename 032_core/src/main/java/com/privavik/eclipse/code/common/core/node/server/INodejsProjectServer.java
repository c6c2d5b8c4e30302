package com.privavik.eclipse.code.common.core.node.server;

import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServerDelegate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * This class represents the server instance that serves a NodeJS based project.
 * It follows an abstract model and thus provides a way of "extending"
 * applicability of NodeJS applications by offering parts of customization at
 * different levels of the implementation.
 * 
 */
public interface INodejsProjectServer extends IAdaptable {
    /**
     * Returns the full name of the server. If the corresponding launch
     * configuration instance is not a persisted one, the full name is
     * identical with the short name.
     * 
     * @return Server full name.
     */
    public String getName();

    /**
     * Returns the short name for a server. This name is usually used for UI
     * display and doesn't include parts of the server's full name like the type
     * name. The short name of a server configuration is a "shortened" version
     * of the launch configuration name.
     * 
     * @return The short name of the server.
     */
    public String getShortName();

    /**
     * Returns the server type of this server instance.
     * 
     * @return Server's class object.
     */
    public INodejsProjectServerType getServerType();

    /**
     * Returns the launch configuration instance of this server.
     * 
     * @return the launch configuration instance that contains the configuration
     *         settings for this server.
     */
    public ILaunchConfiguration getLaunchConfiguration();

    /**
     * Returns the state of the server.
     * 
     * @return Server's current state.
     */
    public ServerState getServerState();

    /**
     * Returns the build state of the server.
     * 
     * @return Server's current build state.
     */
    public BuildState getBuildState();

    /**
     * Returns the project instance associated with this server. This is a
     * convenience method that heavily relies on launch configuration's
     * capability of providing the mapped resources. Since the launch
     * configuration APIs don't provide a way to check if the mapped resource
     * collection is complete or not, calls invoking upon a non-fully
     * initialized launch configuration may produce null pointer exceptions.
     * 
     * @return Returns the project that this server server the content from. For
     *         the Java EE servers, this is the WTP supporting project.
     * @throws CoreException
     *             Whenever a server project cannot be mapped.
     */
    public IProject getProject() throws CoreException;

    /**
     * Returns if this server instance has a JavaEE deployment facade
     * 
     * @return
     */
    public boolean isJavaEEDeployment();

    /**
     * Stops the server. If the server is already stopped, this is a no-op.
     */
    public void stop();

    /**
     * Starts the server. If the server is already started, this is a no-op.
     * 
     * @param mode
     *            Launch mode.
     */
    public void start(String mode);

    /**
     * Restarts the server. If the server is not started, this is equivalent to
     * {@link #start(String)}
     */
    public void restart(String mode);

    /**
     * Returns if this server can be started. This does little as simply
     * executing this profile may throw exceptions.
     * 
     * @param mode
     *            the launch mode
     * @return true if the server can be started.
     */
    public boolean canStart(String mode);

    /**
     * Returns if this server can be stopped.
     * 
     * @return true if the server is running
     */
    public boolean canStop();

    /**
     * Returns if this server can be restarted. This does little as simply
     * executing this profile may throw exceptions.
     * 
     * @param mode
     *            the launch mode
     * @return true if the server can be re-started.
     */
    public boolean canRestart(String mode);

    /**
     * Returns the server's base URL.
     * 
     * @return a URL pointing to the base URL of the server.
     */
    public String getServerURL();

    /**
     * Returns the HTTP port.
     * 
     * @return a numeric port string.
     */
    public String getPort();

    /**
     * Returns the URL for a resource that is handled by this server instance.
     * 
     * @param resource
     *            the resource for which the URL is obtained
     * @return a URL pointing to the specified resource.
     */
    public String getUrlfor(IFile resource);

    /**
     * Returns if this server is recommended for the preview. If a server is
     * recommended for the preview it means it works without any further
     * configurations and knowing the server project is mandatory for
     * identifying the server instance.
     * 
     * @return
     */
    public boolean isRecommendedForPreview();

    /**
     * Adds a server listener to this server instance.
     * 
     * @param listener
     *            the event listener to which notifications will be delivered.
     */
    public void addListener(INodejsProjectServerListener listener);

    /**
     * Removes a server listener.
     * 
     * @param listener
     *            the event listener that needs to be removed.
     */
    public void removeListener(INodejsProjectServerListener listener);

    /**
     * Returns the server delegate instance associated with this instance.
     * Delegates can be queried to gain access to the underlying implementation
     * for a server type.
     * 
     * @return
     */
    public NodejsProjectServerDelegate getDelegate();
}
