/*
 * Holds the WebSphere 7.0 launch settings as string arrays. WebSphere70Behaviour returns them, and
 * WebSphere80Behaviour also reuses the wsadmin settings reached through this interface. Apart from
 * the admin client jars, the entries are templates with ${...} placeholders naming server
 * attributes. Values wrapped in ${path:...} list several folders joined by semicolons.
 */
package com.privavik.eclipse.blue.websphere.v70;

import com.privavik.eclipse.blue.websphere.IWebSphereConstants;

public interface IWebSphere70Constants extends IWebSphereConstants {
	
	/**
	 * Relative paths with no placeholders. Only the three runtime jar names differ from the 8.0
	 * list, and they carry the 7.0.0 version.
	 */
	public static final String[] ADMIN_CLIENT_JARS = new String[] {
		"lib/bootstrap.jar",
		"runtimes/com.ibm.ws.admin.client_7.0.0.jar",
		"runtimes/com.ibm.ws.ejb.thinclient_7.0.0.jar",
		"runtimes/com.ibm.ws.orb_7.0.0.jar",
		"plugins/com.ibm.ws.security.crypto.jar",
		"java/jre/lib/ibmjgssprovider.jar",
		"java/jre/lib/ibmorb.jar",
		"java/jre/lib/ibmcfw.jar",
		"lib/j2ee.jar"};

	/**
	 * Unlike 8.0, the OSGi configuration area sits directly under the profile, no endorsed folders
	 * are set, and java.library.path holds only the JVM and server bin folders.
	 */
	public static final String[] LAUNCH_START_VM_ARGS = new String[] {
		"-Dosgi.install.area=${path:${server-location}}",
		"-Dosgi.configuration.area=${path:${profile-dir}/configuration}",
		"-Dws.ext.dirs=${path:${java-location}/lib;${server-location}/classes;${server-location}/lib;${server-location}/installedChannels;${server-location}/lib/ext;${server-location}/web/help;${server-location}/deploytool/itp/plugins/com.ibm.etools.ejbdeploy/runtime}",
		"-Dwas.install.root=${path:${server-location}}",
		"-Djava.util.logging.manager=com.ibm.ws.bootstrap.WsLogManager",
		"-Djava.util.logging.configureByServer=true",
		"-Djava.library.path=${path:${java-location}/bin;${server-location}/bin}",
		"-Duser.install.root=${path:${profile-dir}}" };

	public static final String[] LAUNCH_START_CLASSPATH = new String[] {
		"${profile-dir}/properties",
		"${server-location}/properties",
		"${server-location}/lib/startup.jar",
		"${server-location}/lib/bootstrap.jar",
		"${server-location}/lib/lmproxy.jar",
		"${server-location}/lib/urlprotocols.jar",
		"${java-location}/lib/tools.jar"};

	/**
	 * Flat name/value pairs, so the array length must stay even. PATH adds the JVM's jre/bin ahead
	 * of the inherited ${env:PATH}.
	 */
	public static final String[] LAUNCH_ENV_VARS = new String[] {
		"WAS_HOME", "${path:${server-location}}",
		"JAVA_HOME", "${path:${java-location}}",
		"PATH", "${path:${java-location}/bin;${server-location}/bin;${java-location}/jre/bin;${env:PATH}}",
		"WAS_PATH", "${path:${java-location}/bin;${server-location}/bin;${java-location}/jre/bin}",
		"LD_LIBRARY_PATH", "${path:${server-location}/bin}"
	};
	
	/**
	 * The same client settings as 8.0, except for a shorter java.library.path and no
	 * java.endorsed.dirs.
	 */
	public static final String[] CLIENT_LAUNCH_VM_ARGS = new String[] {
		"-Djava.library.path=${path:${java-location}/bin;${server-location}/bin}",
		"-Dcom.ibm.ws.client.installedConnectors=${profile-dir}",
		"-Dws.output.encoding=console",
		"-Dcom.ibm.SOAP.ConfigURL=file:${profile-dir}/properties/soap.client.props",
		"-Dwas.install.root=${server-location}",
		"-Djava.security.auth.login.config=${profile-dir}/properties/wsjaas.conf",
		"-Djava.util.logging.manager=com.ibm.ws.bootstrap.WsLogManager",
		"-Djava.util.logging.configureByServer=true",
		"-Duser.install.root=${profile-dir}",
		"-Dosgi.install.area=${server-location}",
		"-Dosgi.configuration.area=${profile-dir}/configuration",
		"-Dcom.ibm.SSL.ConfigURL=file:${profile-dir}/properties/ssl.client.props",
		"-Dcom.ibm.CORBA.RasManager=com.ibm.websphere.ras.WsOrbRasManager",
		"-Dws.ext.dirs=${path:${java-location}/lib;${server-location}/classes;${server-location}/lib;${server-location}/installedChannels;${server-location}/lib/ext;${server-location}/web/help;${server-location}/deploytool/itp/plugins/com.ibm.etools.ejbdeploy/runtime}" };

	/**
	 * Classpath order decides which copy of a duplicated class is loaded first. Here j2ee.jar
	 * comes before the bootstrap jars.
	 */
	public static final String[] CLIENT_LAUNCH_CLASSPATH = new String[] {
		"${server-location}/lib/launchclient.jar",
		"${profile-dir}/properties",
		"${server-location}/properties",
		"${server-location}/lib/startup.jar",
		"${server-location}/lib/j2ee.jar",
		"${server-location}/lib/bootstrap.jar",
		"${server-location}/lib/lmproxy.jar",
		"${server-location}/lib/urlprotocols.jar",
		"${java-location}/lib/tools.jar"};
}
