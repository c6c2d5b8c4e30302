package com.privavik.eclipse.blue.websphere;

import com.privavik.eclipse.blue.websphere.admin.ConnectionType;
import com.privavik.eclipse.easie.core.IAdminConsoleServer;
import com.privavik.eclipse.blue.websphere.configuration.ProfileRegistryFile;
import com.privavik.eclipse.blue.websphere.configuration.SecurityFile;
import com.privavik.eclipse.blue.websphere.configuration.ServerFile;
import com.privavik.eclipse.blue.websphere.configuration.ServersDetector;
import com.privavik.eclipse.blue.websphere.configuration.VariablesFile;
import com.privavik.eclipse.server.core.IPrivavikServer;

import java.io.File;
import java.util.Map;

import org.eclipse.wst.server.core.IServer;

/**
 * Server that also serves an admin console. It exposes the WebSphere configuration files of its
 * profile and the settings used to connect the admin client.
 */
public interface IWebSphereServer extends IPrivavikServer, IAdminConsoleServer {

	/** The server this is the delegate of. */
	IServer getServer();

	/** Whether the server runs on another host (not localhost): its files are not read then. */
	boolean isRemote();

	/**
	 * Log files for the server's standard output and error output.
	 */
	public File getStdLogFile();

	public File getErrLogFile();

	/**
	 * The debug port of this server
	 */
	int getDebugPort();

	/**
	 * The server configuration file
	 */
	ServerFile getServerConfigFile();

	/**
	 * The profile configuration file
	 */
	ProfileRegistryFile getProfileRegistryFile();

	/**
	 * The security configuration file
	 */
	SecurityFile getSecurityFile();

	/**
	 * The detector for all servers in the current profile
	 */
	ServersDetector getServersDetector();

	/**
	 * The variable file for the given scope
	 */
	VariablesFile getVariableFile(int scope);

	/**
	 * The admin client configuration
	 */
	Map<String, String> getAdminClientConfiguration();

	/**
	 * Type of connection currently configured for this server
	 */
	ConnectionType getConnectionType();

	/**
	 * Type of connection we support given the mode this server has been
	 * started.
	 */
	ConnectionType[] getSupportedConnectionTypes();
}
