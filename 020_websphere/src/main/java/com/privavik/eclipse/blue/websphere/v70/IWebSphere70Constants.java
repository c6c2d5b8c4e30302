/*
 * Holds the WebSphere 7.0 launch settings as fixed string arrays, on top of the shared constants
 * inherited from IWebSphereConstants. There are separate sets for starting the server, launching a
 * client and running Jython admin scripts, and each set has VM arguments and a classpath. Most
 * entries are left as ${...} variable expressions such as ${server-location}, ${profile-dir} and
 * ${java-location}, so any caller must resolve them before passing them to a process. Every member
 * is public static final, so implementers of this interface see them without qualification.
 */
package com.privavik.eclipse.blue.websphere.v70;

import com.privavik.eclipse.blue.websphere.IWebSphereConstants;

@SuppressWarnings("restriction")
public interface IWebSphere70Constants extends IWebSphereConstants {
	
	/**
	 * Paths here carry no ${...} prefix, unlike the launch arrays, so the caller must supply the
	 * base directory. The _7.0.0 suffixes tie several entries to the 7.0 runtime file names. The
	 * trailing comma before the closing brace is legal Java and adds no empty element.
	 */
	public static final String[] ADMIN_CLIENT_JARS = new String[] {
		"lib/bootstrap.jar", //$NON-NLS-1$
		"runtimes/com.ibm.ws.admin.client_7.0.0.jar", //$NON-NLS-1$
		"runtimes/com.ibm.ws.ejb.thinclient_7.0.0.jar", //$NON-NLS-1$
		"runtimes/com.ibm.ws.orb_7.0.0.jar", //$NON-NLS-1$
		"plugins/com.ibm.ws.security.crypto.jar", //$NON-NLS-1$
		"java/jre/lib/ibmjgssprovider.jar", //$NON-NLS-1$
		"java/jre/lib/ibmorb.jar", //$NON-NLS-1$
		"java/jre/lib/ibmcfw.jar", //$NON-NLS-1$
		"lib/j2ee.jar", //$NON-NLS-1$
	};
	
	/**
	 * Multi-directory values are semicolon-separated lists wrapped in one ${path:...} expression,
	 * as in ws.ext.dirs and java.library.path. Single locations are wrapped the same way, for
	 * example was.install.root=${path:${server-location}}.
	 */
	public static final String[] LAUNCH_START_VM_ARGS = new String[] {
			"-Dosgi.install.area=${path:${server-location}}", //$NON-NLS-1$
			"-Dosgi.configuration.area=${path:${profile-dir}/configuration}", //$NON-NLS-1$
				"-Dws.ext.dirs=${path:${java-location}/lib;${server-location}/classes;${server-location}/lib;${server-location}/installedChannels;${server-location}/lib/ext;${server-location}/web/help;${server-location}/deploytool/itp/plugins/com.ibm.etools.ejbdeploy/runtime}", //$NON-NLS-1$
				"-Dwas.install.root=${path:${server-location}}", //$NON-NLS-1$
				"-Djava.util.logging.manager=com.ibm.ws.bootstrap.WsLogManager", //$NON-NLS-1$
				"-Djava.util.logging.configureByServer=true", //$NON-NLS-1$
				"-Djava.library.path=${path:${java-location}/bin;${server-location}/bin}", //$NON-NLS-1$
				"-Duser.install.root=${path:${profile-dir}}", }; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Entries are in classpath order, so the JVM searches the profile's properties directory
	 * before the install's properties and jars. Moving an entry changes which copy of a resource
	 * is found first.
	 */
	public static final String[] LAUNCH_START_CLASSPATH = new String[] {
			"${profile-dir}/properties", //$NON-NLS-1$
			"${server-location}/properties", //$NON-NLS-1$
			"${server-location}/lib/startup.jar", //$NON-NLS-1$
			"${server-location}/lib/bootstrap.jar", //$NON-NLS-1$
			"${server-location}/lib/lmproxy.jar", //$NON-NLS-1$
			"${server-location}/lib/urlprotocols.jar", //$NON-NLS-1$
			"${java-location}/lib/tools.jar", }; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * The array is a flat list of name/value pairs: even indexes are variable names and odd
	 * indexes their values. It holds 10 strings for 5 variables, so additions must come in pairs
	 * or every later name and value would swap roles. PATH extends the inherited ${env:PATH},
	 * while WAS_PATH lists the same three directories without it.
	 */
	public static final String[] LAUNCH_ENV_VARS = new String[] {
			"WAS_HOME", "${path:${server-location}}", //$NON-NLS-1$ //$NON-NLS-2$
			"JAVA_HOME", "${path:${java-location}}", //$NON-NLS-1$ //$NON-NLS-2$
			"PATH", "${path:${java-location}/bin;${server-location}/bin;${java-location}/jre/bin;${env:PATH}}", //$NON-NLS-1$ //$NON-NLS-2$
			"WAS_PATH", "${path:${java-location}/bin;${server-location}/bin;${java-location}/jre/bin}", //$NON-NLS-1$//$NON-NLS-2$
			"LD_LIBRARY_PATH", "${path:${server-location}/bin}" }; //$NON-NLS-1$			//$NON-NLS-2$ 
	
	/**
	 * Unlike the server start arguments, most single locations here are not wrapped in
	 * ${path:...}, for example was.install.root=${server-location}. The SOAP and SSL settings are
	 * file: URLs built from the profile's properties directory.
	 */
	public static final String[] CLIENT_LAUNCH_VM_ARGS = new String[] { "-Djava.library.path=${path:${java-location}/bin;${server-location}/bin}", //$NON-NLS-1$
			"-Dcom.ibm.ws.client.installedConnectors=${profile-dir}", //$NON-NLS-1$
			"-Dws.output.encoding=console", //$NON-NLS-1$
			"-Dcom.ibm.SOAP.ConfigURL=file:${profile-dir}/properties/soap.client.props", //$NON-NLS-1$
			"-Dwas.install.root=${server-location}", //$NON-NLS-1$
			"-Djava.security.auth.login.config=${profile-dir}/properties/wsjaas.conf", //$NON-NLS-1$
			"-Djava.util.logging.manager=com.ibm.ws.bootstrap.WsLogManager", //$NON-NLS-1$
			"-Djava.util.logging.configureByServer=true", //$NON-NLS-1$
			"-Duser.install.root=${profile-dir}", //$NON-NLS-1$
			"-Dosgi.install.area=${server-location}", //$NON-NLS-1$
			"-Dosgi.configuration.area=${profile-dir}/configuration", //$NON-NLS-1$
			"-Dcom.ibm.SSL.ConfigURL=file:${profile-dir}/properties/ssl.client.props", //$NON-NLS-1$
			"-Dcom.ibm.CORBA.RasManager=com.ibm.websphere.ras.WsOrbRasManager", //$NON-NLS-1$
			"-Dws.ext.dirs=${path:${java-location}/lib;${server-location}/classes;${server-location}/lib;${server-location}/installedChannels;${server-location}/lib/ext;${server-location}/web/help;${server-location}/deploytool/itp/plugins/com.ibm.etools.ejbdeploy/runtime}" }; //$NON-NLS-1$
	
	/**
	 * launchclient.jar comes first and j2ee.jar is added after startup.jar. Otherwise the
	 * remaining order matches LAUNCH_START_CLASSPATH.
	 */
	public static final String[] CLIENT_LAUNCH_CLASSPATH = new String[] {
    "${server-location}/lib/launchclient.jar", //$NON-NLS-1$ 	 
    "${profile-dir}/properties", //$NON-NLS-1$
    "${server-location}/properties", //$NON-NLS-1$
    "${server-location}/lib/startup.jar", //$NON-NLS-1$
    "${server-location}/lib/j2ee.jar", //$NON-NLS-1$
    "${server-location}/lib/bootstrap.jar",	 //$NON-NLS-1$
    "${server-location}/lib/lmproxy.jar", //$NON-NLS-1$
    "${server-location}/lib/urlprotocols.jar", //$NON-NLS-1$
    "${java-location}/lib/tools.jar" }; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Jython home, path and libraries all point under the install's optionalLibraries/jython, and
	 * the cache goes to the profile's temp directory. standalone=true and a repository root of
	 * ${profile-dir}/config point the process at the profile's config tree. ${cell-name} and
	 * ${node-name} appear only in this array, so a resolver must also define those two.
	 */
	public static final String[] ADMIN_SCRIPT_LAUNCH_VM_ARGS = new String[] {
    "-Dpython.home=${server-location}/optionalLibraries/jython", //$NON-NLS-1$
    "-Dpython.cachedir=${profile-dir}/temp", //$NON-NLS-1$	 	
    "-Dpython.path=${server-location}/optionalLibraries/jython/Lib", //$NON-NLS-1$	
    "-Dwsadmin.jython.libraries=${server-location}/optionalLibraries/jython/Lib", //$NON-NLS-1$	
    "-Dws.ext.dirs=${path:${server-location}/classes;${server-location}/lib;${server-location}/installedChannels;${server-location}/lib/ext;${java-location}/lib;${server-location}/web/help;${server-location}/deploytool/itp/plugins/com.ibm.etools.ejbdeploy/runtime}", //$NON-NLS-1$ 	
    "-Dcom.ibm.ws.management.standalone=true", //$NON-NLS-1$ 	
    "-Dwas.repository.root=${profile-dir}/config", //$NON-NLS-1$ 	
    "-Dcom.ibm.CORBA.ConfigURL=file:${profile-dir}/properties/sas.client.props", //$NON-NLS-1$ 	
    "-Dcom.ibm.SOAP.ConfigURL=file:${profile-dir}/properties/soap.client.props", //$NON-NLS-1$ 	
    "-Dwas.install.root=${server-location}", //$NON-NLS-1$ 		
    "-Dcom.ibm.itp.location=${server-location}/bin", //$NON-NLS-1$ 			 	
    "-Dosgi.install.area=${server-location}", //$NON-NLS-1$	
    "-Djava.util.logging.manager=com.ibm.ws.bootstrap.WsLogManager", //$NON-NLS-1$
    "-Djava.util.logging.configureByServer=true", //$NON-NLS-1$ 	
    "-Dosgi.configuration.area=${profile-dir}/configuration", //$NON-NLS-1$ 	
    "-Duser.install.root=${profile-dir}", //$NON-NLS-1$ 			
    "-Dcom.ibm.SSL.ConfigURL=file:${profile-dir}/properties/ssl.client.props", //$NON-NLS-1$ 	
    "-Dlocal.cell=${cell-name}", //$NON-NLS-1$ 		
    "-Dlocal.node=${node-name}", }; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * jython.jar is placed first, ahead of the profile and install properties, and the Jython
	 * directory itself is added last.
	 */
	public static final String[] ADMIN_SCRIPT_LAUNCH_CLASSPATH = new String[] { 
    "${server-location}/optionalLibraries/jython/jython.jar", //$NON-NLS-1$
    "${profile-dir}/properties", //$NON-NLS-1$
    "${server-location}/properties", //$NON-NLS-1$
    "${server-location}/lib/startup.jar", //$NON-NLS-1$
    "${server-location}/lib/bootstrap.jar", //$NON-NLS-1$		 			
    "${server-location}/lib/lmproxy.jar", //$NON-NLS-1$
    "${server-location}/lib/urlprotocols.jar", //$NON-NLS-1$
    "${java-location}/lib/tools.jar", //$NON-NLS-1$
    "${server-location}/optionalLibraries/jython", }; //$NON-NLS-1$ //$NON-NLS-2$
	
}
