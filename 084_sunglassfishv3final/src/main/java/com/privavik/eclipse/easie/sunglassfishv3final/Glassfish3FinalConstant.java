/*
 * Holds the recipes for starting and stopping a GlassFish 3 domain as lists of
 * ParameterizedArgument entries, each pairing an optional literal with a preference key. There are
 * lists for the classpath, VM arguments, program arguments and working directory. The manager
 * turns each list into strings against its plugin's preference store. Start runs the ASMain
 * bootstrap class, while stop runs AsadminMain with a stop-domain command on the same classpath
 * and working directory.
 */
package com.privavik.eclipse.easie.sunglassfishv3final;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.sunglassfish3.Glassfish3Constant;

public interface Glassfish3FinalConstant extends Glassfish3Constant {

	/**
	 * These are the main classes the manager hands to the launcher when starting and stopping the
	 * server.
	 */
	String STARTUP_CLASS = "com.sun.enterprise.glassfish.bootstrap.ASMain";
	String SHUTDOWN_CLASS = "com.sun.enterprise.admin.cli.AsadminMain";
	/**
	 * These keys match the preference keys used by entries in STARTUP_VM_ARGS, for example
	 * JAVA_AGENT paired with the -javaagent: prefix.
	 */
	String JAVA_AGENT_KEY = "JAVA_AGENT";
	String FELIX_FILE_DIR_KEY = "FELIX_FILE_DIR";
	String SUN_LOG_FILE_KEY = "SUN_LOG_FILE";
	String TELNET_IP_KEY = "TELNET_IP";
	String TELNET_PORT_KEY = "TELNET_PORT";
	String TELNET_MAX_CONN_KEY = "TELNET_MAX_CONN";
	String FELIX_FILE_INSTALL_POLL_KEY = "FELIX_FILE_INSTALL_POLL";
	
	String TELNET_IP_PROMPT_KEY = "prompt.telnet.ip";
	String TELNET_MAX_CONN_PROMPT_KEY = "prompt.telnet.maxconn";
	String TELNET_PORT_PROMPT_KEY = "prompt.telnet.port";
	String FELIX_FILE_INSTALL_POLL_PROMPT_KEY = "prompt.felix.install.poll";

	
	ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] { 
			new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true),
			new ParameterizedArgument("/modules/*.jar", "SUN_HOME", 1, true),
			new ParameterizedArgument("/modules/autostart/*.jar", "SUN_HOME", 1, true),
			new ParameterizedArgument("/modules/endorsed/*.jar", "SUN_HOME", 1, true),
			new ParameterizedArgument("/osgi/felix/bin/*.jar", "SUN_HOME", 1, true)
	};
	
	/**
	 * An entry that joins a literal to a key, such as -XX:LogFile= with SUN_LOG_FILE, takes its
	 * value from the preference store, while an entry with a null key is a fixed flag. The ASMain
	 * class name and its -domainname, -asadmin-args and -instancename options also sit in this
	 * list, and OPT_VM_ARGS comes last for extras the user supplies.
	 */
	ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument("-cp ", null, 0),
			new ParameterizedArgument("/modules/glassfish.jar", "SUN_HOME", 1),

			new ParameterizedArgument("-XX:+UnlockDiagnosticVMOptions", null, 0),
			new ParameterizedArgument("-XX:MaxPermSize=192m", null, 0),
			new ParameterizedArgument("-XX:NewRatio=2", null, 0),
			new ParameterizedArgument("-XX:+LogVMOutput", null, 0),
			new ParameterizedArgument("-XX:LogFile=", "SUN_LOG_FILE", 0),
			new ParameterizedArgument("-Xmx512m", null, 0),
			new ParameterizedArgument("-client", null, 0),

			new ParameterizedArgument("-javaagent:", "JAVA_AGENT", 0),
			new ParameterizedArgument("-Dosgi.shell.telnet.maxconn=", "TELNET_MAX_CONN", 0),
			new ParameterizedArgument("-Djdbc.drivers=org.apache.derby.jdbc.ClientDriver", null, 0),
			new ParameterizedArgument("-Dfelix.fileinstall.dir=", "FELIX_FILE_DIR", 0),

			new ParameterizedArgument("-Djavax.net.ssl.keyStore=", "KEYSTORE", 0, true),
			new ParameterizedArgument("-Dosgi.shell.telnet.port=", "TELNET_PORT", 0),
			new ParameterizedArgument("-Djava.security.policy=", "SECURITY_POLICY", 0, true),
			new ParameterizedArgument("-Dfelix.fileinstall.poll=", "FELIX_FILE_INSTALL_POLL", 0),
			new ParameterizedArgument("-Dcom.sun.aas.instanceRoot=", "SUN_DOMAIN", 0, true),

			new ParameterizedArgument("-Dcom.sun.enterprise.config.config_environment_factory_class=com.sun.enterprise.config.serverbeans.AppserverConfigEnvironmentFactory", null, 0),

			new ParameterizedArgument("-Dosgi.shell.telnet.ip=", "TELNET_IP", 0),
			new ParameterizedArgument("-Djava.endorsed.dirs=", "ENDORSED_DIRS", 0),
			new ParameterizedArgument("-Dcom.sun.aas.installRoot=", "SUN_HOME", 0),
			new ParameterizedArgument("-Djava.ext.dirs=", "EXT_DIRS", 0),
			new ParameterizedArgument("-Dfelix.fileinstall.bundles.new.start=true", null, 0),

			new ParameterizedArgument("-Djavax.net.ssl.trustStore=", "TRUST_STORE", 0),
			new ParameterizedArgument("-Dcom.sun.enterprise.security.httpsOutboundKeyAlias=s1as", null, 0),
			new ParameterizedArgument("-Djava.security.auth.login.config=", "LOGIN_CONFIG", 0, true),
			new ParameterizedArgument("-DANTLR_USE_DIRECT_CLASS_LOADING=true", null, 0),

			new ParameterizedArgument("-Dfelix.fileinstall.debug=1", null, 0),
			new ParameterizedArgument("-Dorg.glassfish.web.rfc2109_cookie_names_enforced=false", null, 0),
			new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0),

			new ParameterizedArgument("com.sun.enterprise.glassfish.bootstrap.ASMain -domainname ", "SUN_DOMAIN_NAME", 0),
			new ParameterizedArgument("-asadmin-args start-domain --verbose=false ", "SUN_DOMAIN_NAME", 0),
			new ParameterizedArgument("-instancename ", "SUN_SERVER_NAME", 0),

			new ParameterizedArgument(null, "OPT_VM_ARGS", 0)
	};
	
	/**
	 * This list holds only the program arguments the user supplies; the domain options are carried
	 * in the VM argument list instead.
	 */
	ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0)
	};
	
	/**
	 * The working directory is the bin folder under SUN_HOME, and start and stop share it.
	 */
	ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument("/bin", "SUN_HOME", 1, true);
	
	/**
	 * This is the same array object as the startup classpath, so a change to one list's elements
	 * shows up in both.
	 */
	ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;
	
	/**
	 * The list is empty, so stop runs with no extra VM options.
	 */
	ParameterizedArgument[] SHUTDOWN_VM_ARGS = new ParameterizedArgument[] {
	};
	
	/**
	 * Passes stop-domain followed by the configured domain name to AsadminMain.
	 */
	ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument("stop-domain ", "SUN_DOMAIN_NAME", 0)
	};
	
	ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
}
