package com.privavik.eclipse.modernweb.common.core.server;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * A server tied to a project through its launch configuration. Mode arguments are launch
 * configuration modes.
 */
public interface INodejsProjectServer extends IAdaptable {

	/**
	 * Returns the associated project
	 */
	IProject getProject() throws CoreException;

	/**
	 * Returns the server type associated with this server.
	 */
	INodejsProjectServerType getServerType();

	/**
	 * Returns the associated launch configuration.
	 */
	ILaunchConfiguration getLaunchConfiguration();

	/**
	 * Returns the server name.
	 */
	String getName();

	/**
	 * Returns shortened version of the server name.
	 */
	String getShortName();

	/**
	 * Returns the current server state.
	 */
	ServerState getServerState();

	/**
	 * Returns the current build state.
	 */
	BuildState getBuildState();

	/**
	 * Returns true if this is a JavaEE application deployment.
	 */
	boolean isJavaEEDeployment();

	/**
	 * Stops the server.
	 */
	void stop();

	/**
	 * Starts the server, possibly in debug mode.
	 * 
	 * @param mode
	 *            launch configuration mode
	 */
	void start(String mode);

	/**
	 * Restarts the server, possibly in debug mode.
	 */
	void restart(String mode);

	/**
	 * Whether start(mode) may be called now. canStop and canRestart answer the same for stop and
	 * restart.
	 */
	boolean canStart(String mode);

	boolean canStop();

	boolean canRestart(String mode);

	/**
	 * Address of the running server. Implementations forward to their delegate.
	 */
	URL getServerURL();
}
