/*
 * Holds the string keys under which a WebSphere server's settings are stored: install and profile
 * locations, cell, node and server names, security credentials, ports, connection type, log files
 * and publisher type. It also holds the two allowed publisher values and the fixed parts of the
 * start and stop launches. The launch values embed ${...} placeholders whose names match the
 * attribute keys, such as ${profile-dir} for ATTR_PROFILE_DIR, so a launch can be filled from the
 * stored attributes. Start and stop both run from the bin folder under the server location.
 */
package com.privavik.eclipse.blue.websphere;

public interface IWebSphereConstants {

	public final static String ATTR_SERVER_DIR = "server-location"; //$NON-NLS-1$
	public final static String ATTR_PROFILE_NAME = "profile-name"; //$NON-NLS-1$
	public final static String ATTR_PROFILE_DIR = "profile-dir"; //$NON-NLS-1$
	public final static String ATTR_CELL_NAME = "cell-name"; //$NON-NLS-1$
	public final static String ATTR_NODE_NAME = "node-name"; //$NON-NLS-1$
	public final static String ATTR_SERVER_NAME = "server-name"; //$NON-NLS-1$
	
	public final static String ATTR_SEC_ENABLED = "security-enabled"; //$NON-NLS-1$
	public final static String ATTR_USER_NAME = "user-name"; //$NON-NLS-1$
	public final static String ATTR_PASSWORD = "password"; //$NON-NLS-1$

	public final static String ATTR_PORT_HTTP = "port-http"; //$NON-NLS-1$
	public final static String ATTR_PORT_HTTPS = "port-https"; //$NON-NLS-1$
	public final static String ATTR_PORT_ADMIN_HTTP = "port-admin-http"; //$NON-NLS-1$
	public final static String ATTR_PORT_ADMIN_HTTPS = "port-admin-https"; //$NON-NLS-1$
	public final static String ATTR_PORT_IPC = "port-ipc"; //$NON-NLS-1$
	public final static String ATTR_PORT_SOAP = "port-soap"; //$NON-NLS-1$
	public final static String ATTR_PORT_CORBA = "port-corba"; //$NON-NLS-1$
	
	public final static String ATTR_CONNECTION_TYPE = "conn-type"; //$NON-NLS-1$

	public final static String ATTR_LOG_FILE_STD = "log-file-std"; //$NON-NLS-1$
	public final static String ATTR_LOG_FILE_ERR = "log-file-err"; //$NON-NLS-1$
	
	/**
	 * The publisher type attribute takes one of the two values that follow, PUBLISHER_LOOSE_CONFIG
	 * or PUBLISHER_CLASSIC.
	 */
	public final static String ATTR_PUBLISHER_TYPE = "publisher-type"; //$NON-NLS-1$
	public final static String PUBLISHER_LOOSE_CONFIG = "loose-config";  //$NON-NLS-1$
	public final static String PUBLISHER_CLASSIC = "classic";  //$NON-NLS-1$

	public static final String LAUNCH_START_WORKING_DIR = "${server-location}/bin";  //$NON-NLS-1$
	public static final String LAUNCH_START_MAIN_CLASS = "com.ibm.ws.bootstrap.WSLauncher";  //$NON-NLS-1$
	/**
	 * Arguments passed to the start main class, in this order: the launcher class to run, the
	 * profile's config folder, then the cell, node and server names.
	 */
	public static final String[] LAUNCH_START_PROGRAM_ARGS = { "com.ibm.ws.management.tools.WsServerLauncher",  //$NON-NLS-1$
		"${profile-dir}/config", "${cell-name}", "${node-name}", "${server-name}" };  //$NON-NLS-1$  //$NON-NLS-2$   //$NON-NLS-3$   //$NON-NLS-4$

	public static final String LAUNCH_STOP_WORKING_DIR = "${server-location}/bin";  //$NON-NLS-1$
	public static final String LAUNCH_STOP_MAIN_CLASS = "com.ibm.wsspi.bootstrap.WSPreLauncher";  //$NON-NLS-1$
}
