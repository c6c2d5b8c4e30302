package com.privavik.eclipse.code.common.core.node.server.internal;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.BuildState;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerListener;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServerDelegate;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Represents a basic and generic Nodejs server configuration instance. Provides two
 * creation methods that either build a server instance around a new launch
 * configuration created by the server type's delegate for a project, or a
 * server instance based on an existing launch configuration.
 * 
 * 
 */
public class NodejsProjectServer implements INodejsProjectServer {

	/**
	 * The launch configuration of this server
	 */
	ILaunchConfiguration configuration;

	private NodejsProjectServerType type;
	private ServerState state;
	private BuildState buildState;
	private NodejsProjectServerDelegate delegate;

	private IProject project;

	/**
	 * Guards only state and buildState. Listeners are notified after the lock is released, so
	 * callbacks never run while it is held.
	 */
	private Object stateLock = new Object();

	/**
	 * Creates a new server instance.
	 * 
	 * @param configuration
	 *            Launch configuration for this instance.
	 * @return new server instance, or null if no server type handles the
	 *         configuration
	 * @throws CoreException
	 *             Whenever the server configuration is not complete
	 */
	public static NodejsProjectServer create(ILaunchConfiguration configuration)
			throws CoreException {
		// Returns null when no registered type handles the configuration's type.
		NodejsProjectServerType type = NodejsProjectServersManagerImpl
				.getInstance().findServerType(configuration);
		if (type != null) {
			return new NodejsProjectServer(type, configuration);
		} else
			return null;
	}

	/**
	 * Creates a new server instance whose launch configuration is created by
	 * the delegate of the supplied server type.
	 * 
	 * @param project
	 *            Nodejs project definition that is to be hosted by this server
	 *            definition.
	 * @param type
	 *            the server type of the new instance
	 * @return server instance
	 * @throws CoreException
	 *             Whenever something goes wrong during the registration process.
	 */
	public static NodejsProjectServer create(INodejsProject project,
			NodejsProjectServerType type) throws CoreException {
		return new NodejsProjectServer(project, type);
	}

	/**
	 * Creates a new server instance.
	 * 
	 * @param configuration
	 *            Launch configuration for this instance.
	 * @throws CoreException
	 *             Whenever the server configuration is not complete
	 */
	private NodejsProjectServer(NodejsProjectServerType type,
			ILaunchConfiguration configuration) throws CoreException {
		this.configuration = configuration;
		this.type = type;
		this.state = ServerState.UNKNOWN;
		this.buildState = BuildState.UNKNOWN;
		this.delegate = type.createServerDelegate(this);
	}

	/**
	 * Creates a new server instance with a new launch configuration created by
	 * the delegate.
	 * 
	 * @param project
	 *            Nodejs project definition that is to be hosted by this server
	 *            definition.
	 * @param type
	 *            the server type of the new instance
	 * @throws CoreException
	 *             Whenever server creation process goes wrong.
	 */
	private NodejsProjectServer(INodejsProject project, NodejsProjectServerType type)
			throws CoreException {
		this.type = type;
		this.state = ServerState.UNKNOWN;
		this.buildState = BuildState.UNKNOWN;
		// The delegate must exist first because it creates the launch configuration. configuration
		// stays null until createNewLaunchConfig returns, so getName, equals and hashCode must not
		// be used during delegate creation.
		this.delegate = type.createServerDelegate(this);
		this.configuration = ((InternalNodejsProjectServerDelegate) delegate).createNewLaunchConfig(project);
	}

	/**
	 * A persisted launch configuration has been renamed. This method is invoked
	 * to inform us.
	 * 
	 * @param newConfiguration
	 *            the new name of the configuration.
	 */
	void launchConfigMoved(ILaunchConfiguration newConfiguration) {
		// equals and hashCode depend on configuration, so replacing it changes this server's hash.
		// Hash-based collections that hold the server need to re-key it.
		configuration = newConfiguration;
	}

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
	public IProject getProject() throws CoreException {
		// The project is cached after the first successful lookup, so later changes to the mapped
		// resources are not picked up.
		if (this.project != null) {
			return project;
		}
		// Throws instead of returning null when no resources are mapped. getMappedResources may
		// return null or an empty array.
		if (configuration.getMappedResources() == null
				|| configuration.getMappedResources().length == 0) {
			throw new PrivavikCoreException(
					"Launch config {0} does not have mapped resources.",
					CodeCommonCore.getDefault(),
					new String[] { configuration.getName() });
		}
		// Only the first mapped resource decides the project.
		this.project = configuration.getMappedResources()[0].getProject();
		return project;
	}

	/**
	 * Returns the server type.
	 * 
	 * @return Server's type.
	 * @see NodejsProjectServerType
	 */
	public INodejsProjectServerType getServerType() {
		return this.type;
	}

	/**
	 * Returns the launch configuration associated with this server.
	 * 
	 * @return Server's launch configuration.
	 */
	public ILaunchConfiguration getLaunchConfiguration() {
		return configuration;
	}

	/**
	 * Returns the full name of the server. If the corresponding launch
	 * configuration instance is not a persisted one, the full name is
	 * identical with the short name.
	 * 
	 * @return Server full name.
	 */
	public String getName() {
		return configuration.getName();
	}

	/**
	 * Returns the short name for a server. This name is usually used for UI
	 * display and doesn't include parts of the server's full name like the type
	 * name. The short name of a server configuration is a "shortened" version
	 * of the launch configuration name.
	 * 
	 * @return The short name of the server.
	 */
	public String getShortName() {
		return ((InternalNodejsProjectServerDelegate) delegate).shortenName(configuration.getName());
	}

	public boolean isJavaEEDeployment() {
		try {
			// A missing attribute defaults to false. A read failure is logged and also treated as
			// false.
			return configuration.getAttribute(
					NodejsProjectServersManager.LAUNCH_ATTR_JAVAEE_DEPLOYMENT,
					false);
		} catch (CoreException e) {
			CodeCommonCore.getDefault().log(e);
			return false;
		}
	}

	/**
	 * Sets the state of the server.
	 * 
	 * @param state
	 */
	public void setServerState(ServerState state) {
		synchronized (stateLock) {
			this.state = state;
		}

		// Listeners are notified after the lock is released, even when the state did not change,
		// so they may see repeated events for the same state.
		NodejsProjectServersManagerImpl.getInstance().notifyListeners(
				NodejsProjectServersManagerImpl.ServerEventType.STATE_CHANGED,
				this);
	}

	/**
	 * Returns the state of the server.
	 * 
	 * @return the current server state
	 */
	public ServerState getServerState() {
		synchronized (stateLock) {
			return state;
		}
	}
	
	/**
	 * Sets the state of the build.
	 * 
	 * @param state
	 */
	public void setBuildState(BuildState state) {
	    synchronized (stateLock) {
            this.buildState = state;
        }
        // Build state changes reuse the STATE_CHANGED event; there is no separate build event.
        NodejsProjectServersManagerImpl.getInstance().notifyListeners(
                NodejsProjectServersManagerImpl.ServerEventType.STATE_CHANGED,
                this);        
    }
	
	@Override
	public BuildState getBuildState() { 
	    synchronized (stateLock) { 
	        return buildState;
	    }
	}

	/**
	 * Stops the server. If the server is already stopped, this is a no-op.
	 */
	public void stop() {
		delegate.stop();
	}

	/**
	 * Starts the server. A launch configuration that is still a working copy
	 * is saved and registered first.
	 */
	public void start(String mode) {
		// A working copy is saved and registered before launching. If that fails, the error is
		// logged and the start is skipped.
		if (configuration.isWorkingCopy()) {
			try {
				NodejsProjectServersManagerImpl.getInstance().saveAndRegister(
						this);
			} catch (CoreException e1) {
				CodeCommonCore.getDefault().log(e1);
				return;
			}
		}
		delegate.start(mode);
	}

	public void restart(String mode) {
		delegate.restart(mode);
	}

	public boolean canStart(String mode) {
		return delegate.canStart(mode);
	}
	
	@Override
	public boolean canStop() {
		return delegate.canStop();
	}

	public boolean canRestart(String mode) {
		return delegate.canRestart(mode);
	}

	/**
	 * Returns the server's default URL.
	 * 
	 * @return the server's base URL.
	 */
	public String getServerURL() {
		return delegate.getServerURL();
	}

	/**
	 * Returns the URL for a resource that is handled by this server instance.
	 * 
	 * @param resource
	 *            the resource for which the URL is obtained
	 * @return a URL pointing to the specified resource.
	 */
	public String getUrlfor(IFile resource) {
		return delegate.getUrlFor(resource);
	}

	/**
	 * Calculates the port number for this server instance.
	 * 
	 * @return
	 */
	public String getPort() {
		return delegate.getPort();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NodejsProjectServer))
			return false;
		NodejsProjectServer other = (NodejsProjectServer) obj;
		// Identity comes from the launch configuration, so two instances over equal configurations
		// are equal.
		return configuration.equals(other.configuration);
	}

	@Override
	public int hashCode() {
		return configuration.hashCode();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Only the delegate is offered as an adapter. It matches when the requested type is the
		// delegate's class or one of its supertypes; any other type yields null.
		if (adapter.isAssignableFrom(delegate.getClass()))
			return (T) delegate;
		return null;
	}
	
	@Override
	public boolean isRecommendedForPreview() {
	    return delegate.isRecommendedForPreview();
	}

	@Override
	public void addListener(INodejsProjectServerListener listener) {
		// The manager holds the listener, not this instance, so it receives events for all
		// servers.
		NodejsProjectServersManagerImpl.getInstance().addServerListener(listener);
	}

	@Override
	public void removeListener(INodejsProjectServerListener listener) {
		NodejsProjectServersManagerImpl.getInstance().removeServerListener(listener);
	}

	@Override
	public NodejsProjectServerDelegate getDelegate() {
		return this.delegate;
	}
}
