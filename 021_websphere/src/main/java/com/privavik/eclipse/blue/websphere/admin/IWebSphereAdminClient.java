package com.privavik.eclipse.blue.websphere.admin;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.core.PrivavikCoreException;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.model.ActivityState;

/**
 * Connection to a server's admin endpoint for server and application lifecycle; listeners learn
 * when the connection closes.
 */
public interface IWebSphereAdminClient {
	boolean isAlive();

	/**
	 * The server this client was opened for.
	 */
	IWebSphereServer getServer();

	void addListener(IWebSphereAdminClientListener listener);

	void removeListener(IWebSphereAdminClientListener listener);

	/**
	 * Fails if the client is already disconnected.
	 */
	void stopServer() throws PrivavikCoreException;
	/**
	 * Closes this client and disconnects from the remote endpoint. 
	 */
	void disconnect();

	/**
	 * This method is responsible for deploying the application.
	 * 
	 * @param params
	 *            - The deployment configuration
	 * @param monitor
	 *            - Progress monitor
	 * @throws CoreException
	 */
	String deployApplication(Map<String, Object> params, IProgressMonitor monitor)
			throws CoreException;

	/**
	 * This method is responsible for undeploying the application.
	 * 
	 * @param appName
	 *            - Name of the application
	 * @throws CoreException
	 */
	void undeployApplication(String appName, IProgressMonitor monitor)
			throws CoreException;

	/**
	 * This method is responsible for stopping the application.
	 * 
	 * @param appName
	 *            - Name of the application
	 * @throws CoreException
	 */
	boolean stopApplication(String appName) throws CoreException;

	/**
	 * This method is responsible for starting the application.
	 * 
	 * @param appName
	 *            - Name of the application
	 * @throws CoreException
	 */
	boolean startApplication(String appName) throws CoreException;

	/**
	 * This method is responsible for checking the application is deployed or not
	 * 
	 * @param appName - Name of the application
	 * 
	 * @throws CoreException
	 */
	boolean isDeployed(String appName) throws CoreException;
	
	/**
	 * This method is responsible for checking the application status at admin server
	 * 
	 * @param appName - Name of the application
	 * 
	 * @throws CoreException
	 */
	ActivityState getApplicationState(String appName) throws CoreException;

	/** The server's own state. */
	ActivityState getServerState() throws CoreException;

	void restartServer(boolean debug) throws PrivavikCoreException;

	/** Updates an installed application with the (partial) archive the parameters name. */
	void updateApplication(Map<String, Object> params, IProgressMonitor monitor) throws CoreException;

	/** A port of the server (port-http, ...) as the server reports it, or -1. */
	int getPort(String name) throws PrivavikCoreException;

	/** Disconnects when the server's admin client configuration is no longer the one connected with. */
	void disconnectIfOutdated();
}
