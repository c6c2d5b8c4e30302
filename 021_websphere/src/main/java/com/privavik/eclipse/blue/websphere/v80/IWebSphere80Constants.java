/*
 * Holds the WebSphere 8.0 launch settings as string arrays, which WebSphere80Behaviour returns to
 * its base class, plus the attribute key that WebSphere80 answers with a native library folder.
 * Apart from the admin jars, the entries are templates whose ${...} placeholders name server
 * attributes such as server-location, profile-dir and java-location. The ${native-libs-location}
 * placeholder inside them ties these arrays to that attribute key. Values wrapped in ${path:...}
 * list several folders joined by semicolons.
 */
package com.privavik.eclipse.blue.websphere.v80;

import com.privavik.eclipse.blue.websphere.IWebSphereConstants;

public interface IWebSphere80Constants extends IWebSphereConstants {
	
	/**
	 * WebSphere80.getServerAttribute checks this key first. It finds the value by scanning the
	 * install's lib/native folder, and the value is null when that folder is missing or empty.
	 */
	public static final String ATTR_NATIVE_LIBRARY_PATH = "native-libs-location";

	/**
	 * Relative paths with no placeholders. Three entries name 8.0.0 runtime jars, and the rest
	 * match the 7.0 list.
	 */
	public static final String[] ADMIN_CLIENT_JARS = new String[] {
		"lib/bootstrap.jar",
		"runtimes/com.ibm.ws.admin.client_8.0.0.jar",
		"runtimes/com.ibm.ws.ejb.thinclient_8.0.0.jar",
		"runtimes/com.ibm.ws.orb_8.0.0.jar",
		"plugins/com.ibm.ws.security.crypto.jar",
		"java/jre/lib/ibmjgssprovider.jar",
		"java/jre/lib/ibmorb.jar",
		"java/jre/lib/ibmcfw.jar",
		"lib/j2ee.jar"};

	/**
	 * Differs from 7.0 in three ways: the OSGi configuration area sits under the named server's
	 * folder, the endorsed API folders are added, and java.library.path starts with the native
	 * library folder, ahead of the server and JVM bin folders.
	 */
	public static final String[] LAUNCH_START_VM_ARGS = new String[] {
		"-Dosgi.install.area=${path:${server-location}}",
		"-Dosgi.configuration.area=${path:${profile-dir}/servers/${server-name}/configuration}",
		"-Dws.ext.dirs=${path:${java-location}/lib;${server-location}/classes;${server-location}/lib;${server-location}/installedChannels;${server-location}/lib/ext;${server-location}/web/help;${server-location}/deploytool/itp/plugins/com.ibm.etools.ejbdeploy/runtime}",
		"-Djava.endorsed.dirs=${path:${server-location}/endorsed_apis;${server-location}/java/jre/lib/endorsed}",
		"-Dwas.install.root=${path:${server-location}}",
		"-Djava.util.logging.manager=com.ibm.ws.bootstrap.WsLogManager",
		"-Djava.util.logging.configureByServer=true",
		"-Djava.library.path=${path:${native-libs-location};${server-location}/bin;${java-location}/jre/bin/default;${java-location}/jre/bin;${java-location}/bin}",
		"-Duser.install.root=${path:${profile-dir}}"};

	public static final String[] LAUNCH_START_CLASSPATH = new String[] {
		"${profile-dir}/properties",
		"${server-location}/properties",
		"${server-location}/lib/startup.jar",
		"${server-location}/lib/bootstrap.jar",
		"${server-location}/lib/lmproxy.jar",
		"${server-location}/lib/urlprotocols.jar",
		"${java-location}/lib/tools.jar"};

	/**
	 * Flat name/value pairs, so the array length must stay even. PATH puts the native library
	 * folder ahead of the inherited ${env:PATH}.
	 */
	public static final String[] LAUNCH_ENV_VARS = new String[] {
		"WAS_HOME", "${path:${server-location}}",
		"JAVA_HOME", "${path:${java-location}}",
		"PATH", "${path:${java-location}/bin;${server-location}/bin;${native-libs-location};${env:PATH}}",
		"WAS_PATH", "${path:${java-location}/bin;${server-location}/bin;${java-location}/jre/bin}",
		"LD_LIBRARY_PATH", "${path:${server-location}/bin}"
	};
	
	/**
	 * Matches the 7.0 client arguments except that java.library.path starts with the native
	 * library folder and java.endorsed.dirs is added.
	 */
	public static final String[] CLIENT_LAUNCH_VM_ARGS = new String[] {
		"-Djava.library.path=${path:${native-libs-location};${server-location}/bin;${java-location}/jre/bin/default;${java-location}/jre/bin;${java-location}/bin}",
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
		"-Dws.ext.dirs=${path:${java-location}/lib;${server-location}/classes;${server-location}/lib;${server-location}/installedChannels;${server-location}/lib/ext;${server-location}/web/help;${server-location}/deploytool/itp/plugins/com.ibm.etools.ejbdeploy/runtime}",
		"-Djava.endorsed.dirs=${path:${server-location}/endorsed_apis;${server-location}/java/jre/lib/endorsed}"
		};

	/**
	 * Classpath order decides which copy of a duplicated class the JVM loads first. Here j2ee.jar
	 * comes after the bootstrap jars, unlike the 7.0 list.
	 */
	public static final String[] CLIENT_LAUNCH_CLASSPATH = new String[] {
		"${server-location}/lib/launchclient.jar",
		"${profile-dir}/properties",
		"${server-location}/properties",
		"${server-location}/lib/startup.jar",
		"${server-location}/lib/bootstrap.jar",
		"${server-location}/lib/lmproxy.jar",
		"${server-location}/lib/urlprotocols.jar",
		"${server-location}/lib/j2ee.jar",
		"${java-location}/lib/tools.jar"};
}
