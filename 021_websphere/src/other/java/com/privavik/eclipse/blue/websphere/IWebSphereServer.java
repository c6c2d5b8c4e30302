/*
 * Describes a WebSphere server to the rest of the plugin, on top of the generic server and
 * admin-console contracts. It adds its standard and error log files and its debug port, plus
 * parsers for its configuration files (server, profile registry, security, variables). It also
 * offers a server detector and the key/value settings an admin client connects with.
 */
package com.privavik.eclipse.blue.websphere;

import com.privavik.eclipse.blue.websphere.common.IAdminConsoleServer;
import com.privavik.eclipse.blue.websphere.configuration.ProfileRegistryFile;
import com.privavik.eclipse.blue.websphere.configuration.SecurityFile;
import com.privavik.eclipse.blue.websphere.configuration.ServerFile;
import com.privavik.eclipse.blue.websphere.configuration.ServersDetector;
import com.privavik.eclipse.blue.websphere.configuration.VariablesFile;
import com.privavik.eclipse.server.core.IPrivavikServer;

import java.io.File;
import java.util.Map;

public interface IWebSphereServer extends IPrivavikServer,
		IAdminConsoleServer {

	File getStdLogFile();

	File getErrLogFile();

	int getDebugPort();

	ServerFile getServerConfigFile();

	ProfileRegistryFile getProfileRegistryFile();

	SecurityFile getSecurityFile();

	ServersDetector getServersDetector();

	VariablesFile getVariableFile(int mode);

	Map<String, String> getAdminClientConfiguration();

}
