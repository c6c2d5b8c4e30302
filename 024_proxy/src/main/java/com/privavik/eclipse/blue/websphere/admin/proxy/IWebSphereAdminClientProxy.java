package com.privavik.eclipse.blue.websphere.admin.proxy;

import java.io.IOException;
import java.util.Map;

/**
 * Connection keys are read from the configuration map passed to the proxy constructor. Only host,
 * port, type, security flag, user name and password are handed to the admin client.
 */
public interface IWebSphereAdminClientProxy {
	String CONN_HOST = "host"; //$NON-NLS-1$
	String CONN_PORT = "port"; //$NON-NLS-1$
	String CONN_TYPE = "type"; //$NON-NLS-1$
	String CONN_SEC_ENABLED = "securityEnabled"; //$NON-NLS-1$
	String CONN_USER_NAME = "username"; //$NON-NLS-1$
	String CONN_PASSWORD = "password"; //$NON-NLS-1$
	String CONN_PROFILE_DIR = "profile-dir"; //$NON-NLS-1$

	/**
	 * Values for CONN_TYPE. The shown constructor accepts IPC, RMI and SOAP and throws
	 * DeploymentException for any other value.
	 */
	String CONN_TYPE_IPC = "IPC"; //$NON-NLS-1$
	String CONN_TYPE_RMI = "RMI"; //$NON-NLS-1$
	String CONN_TYPE_JMS = "JMS"; //$NON-NLS-1$
	String CONN_TYPE_SOAP = "SOAP"; //$NON-NLS-1$
	String CONN_TYPE_JSR160RMI = "JSR160RMI"; //$NON-NLS-1$
	
	String CONN_AUTODETECT_SERVER_ID = "autodetect-server"; //$NON-NLS-1$
	String CONN_NODE_NAME = "node-name"; //$NON-NLS-1$
	String CONN_CELL_NAME = "cell-name"; //$NON-NLS-1$
	String CONN_SERVER_NAME = "server-name"; //$NON-NLS-1$

	/**
	 * Values for DPL_MODE. Any other value, including a missing one, makes deployment fail with
	 * DeploymentException.
	 */
	String DPL_MODE = "deployment-mode"; //$NON-NLS-1$
	String DPL_MODE_LOOSE_CONFIG = "loose-config"; //$NON-NLS-1$
	String DPL_MODE_CLASSIC = "classic"; //$NON-NLS-1$

	String DPL_USE_METADATA_FROM_BINARY = "use-metadata-from-binary"; //$NON-NLS-1$
	String DPL_PROCESS_EMBEDDED_CONFIGURATION = "process-embedded-configuration"; //$NON-NLS-1$

	/**
	 * Codes returned by getApplicationState. STATE_UNKNOWN (0) means no recognised status was
	 * found.
	 */
	int STATE_UNKNOWN  = 0;
	int STATE_STARTING = 1;
	int STATE_STARTED  = 2;
	int STATE_STOPPING = 3;
	int STATE_STOPPED  = 4;
	
	boolean isAlive();
	
	void disconnect();
	
	String getHost();
	
	String getNodeName();

	String getCellName();

	String getServerName();
	
	void stopServer() throws DeploymentException;

	/**
	 * Attempts to deploy an application to WebSphere server.
	 * @param configuration deployment configuration as a Map
	 * @param callback progress callback, may be null
	 * @return the name of the deployed application
	 */
	String deployApplication(Map<String, Object> configuration, IProgressCallback callback) throws DeploymentException, IOException;
	
	void undeployApplication(String applicationName, IProgressCallback callback) throws DeploymentException, IOException;
	
	boolean stopApplication( String appName ) throws DeploymentException;
	
	boolean startApplication( String appName ) throws DeploymentException;
	
	/**
	 * Get the current state of the application
	 */
	int getApplicationState( String appName ) throws DeploymentException;
	
	boolean isDeployed( String appName ) throws DeploymentException;

	/** The server's own state (a STATE_* code). */
	int getServerState() throws DeploymentException;

	/** Restarts the server (debug: the restart is asked for in debug mode). */
	void restartServer(boolean debug) throws DeploymentException;

	/** Updates an installed application with a partial archive: ear-location, app-name. */
	void updateApplication(Map<String, Object> configuration, IProgressCallback callback) throws DeploymentException, IOException;

	/** The server's ports this client knows, by server attribute (port-soap, ...). */
	Map<String, Integer> getPorts();

	/** The listener told what the server reports (state changes, null: none). */
	void setServerStateListener(IServerStateListener listener);
}
