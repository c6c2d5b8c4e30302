/*
 * Holds the fixed tables used to build GlassFish 3 start and stop commands. Each
 * ParameterizedArgument pairs an optional literal with an optional preference key.
 * Glassfish3Manager turns each table into strings by passing it to
 * ParameterizedArgument.convertToStringArray together with the plugin's preference store. The
 * start command runs the bootstrap main class with "start". The stop command runs the admin CLI
 * main class with "stop-domain" and the configured domain name. Both commands share the same
 * classpath, VM arguments and working directory.
 */
package com.privavik.eclipse.easie.sunglassfish3;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.sun.SunConstant;

public interface Glassfish3Constant extends SunConstant {

	/**
	 * Main class of the server JVM, used by both createLaunchConfiguration and startSun.
	 */
	final static String STARTUP_CLASS = "com.sun.enterprise.glassfish.bootstrap.ASMain";
	/**
	 * Main class run by stopSun with the shutdown argument tables.
	 */
	final static String SHUTDOWN_CLASS = "com.sun.enterprise.admin.cli.AsadminMain";

	/**
	 * The first entry has no literal and only the PREPEND_CLASSPATH1 key; the remaining entries
	 * combine SUN_HOME with jar globs under modules, modules/web and felix.
	 */
	ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] {
			new ParameterizedArgument(
				null,
				"PREPEND_CLASSPATH1",  //$NON-NLS-1$
				1,
				true
			),
			new ParameterizedArgument(
					"/modules/*.jar",
					"SUN_HOME",
					1,
					true
			),
			new ParameterizedArgument(
						"/modules/web/*.jar",
						"SUN_HOME",
						1,
						true
			),
			new ParameterizedArgument(
					"/felix/bin/*.jar",
					"SUN_HOME",
					1,
					true
			),
			new ParameterizedArgument(
					"/felix/bundle/*.jar",
					"SUN_HOME",
					1,
					true
			)
	};

	/**
	 * Fixed flags have a null key; entries such as "-Ddomain.name=" combine a prefix with the
	 * value of the named preference, and the final entry with no literal carries the user's extra
	 * VM arguments from OPT_VM_ARGS.
	 */
	ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument("-Xdebug", null, 0),
			new ParameterizedArgument("-Xmx512m", null, 0),
			new ParameterizedArgument("-XX:+UnlockDiagnosticVMOptions", null, 0),
			new ParameterizedArgument("-XX:+LogVMOutput", null, 0),
			new ParameterizedArgument("-XX:NewRatio=2", null, 0),
			new ParameterizedArgument("-Djava.ext.dirs=",
					"EXT_DIRS",
					0
			),
			new ParameterizedArgument("-Dcom.sun.aas.configName=server-config", null, 0),
			new ParameterizedArgument("-Ddomain.name=",
					"SUN_DOMAIN_NAME",
					0
			),
			new ParameterizedArgument("-Djavax.net.ssl.keyStore=",
					"KEYSTORE",
					0,
					true
			),
			new ParameterizedArgument("-Djmx.invoke.getters=true", null, 0),
			new ParameterizedArgument("-Djava.security.auth.login.config=",
					"LOGIN_CONFIG",
					0,
					true
			),
			new ParameterizedArgument("-Djava.security.policy=",
					"SECURITY_POLICY",
					0,
					true
			),
			new ParameterizedArgument("-Dsun.rmi.dgc.server.gcInterval=3600000", null, 0),
			new ParameterizedArgument("-Dsun.rmi.dgc.client.gcInterval=3600000", null, 0),
			new ParameterizedArgument("-Djava.endorsed.dirs=",
					"ENDORSED_DIRS",
					0
			),
			new ParameterizedArgument("-Dcom.sun.aas.instanceRoot=",
					"SUN_DOMAIN",
					0,
					true
			),
			new ParameterizedArgument("-Djdbc.drivers=org.apache.derby.jdbc.ClientDriver", null, 0),
			new ParameterizedArgument("-Djavax.net.ssl.trustStore=",
					"TRUST_STORE",
					0,
					true
			),
			new ParameterizedArgument("-Dcom.sun.aas.configRoot=",
					"SUN_CONFIG",
					0,
					true
			),
			new ParameterizedArgument("-Djava.library.path=",
					"LIBRARY_PATH",
					0
			),
			new ParameterizedArgument("-Dcom.sun.aas.instanceName=",
					"SUN_SERVER_NAME",
					0,
					true
			),
			new ParameterizedArgument("-Dcom.sun.aas.processLauncher=SE", null, 0),
			new ParameterizedArgument("-Dcom.sun.aas.verboseMode=true", null, 0),
			new ParameterizedArgument("-Dcom.sun.enterprise.server.ss.ASQuickStartup=false", null, 0),
			new ParameterizedArgument("-DJAVA_HOME=", 
					"JDK_HOME", 
					0,
					true
			),
			new ParameterizedArgument("-DGLASSFISH_HOME=", 
					"SUN_HOME", 
					0,
					true
			),
			new ParameterizedArgument(null ,
					"OPT_VM_ARGS",
					0
			),
	};
	/**
	 * "start" is followed by whatever the OPT_PROGRAM_ARGS preference holds.
	 */
	ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument("start", null, 0),
			new ParameterizedArgument(null ,
					"OPT_PROGRAM_ARGS",
					0
			)
	};
	/**
	 * Working directory is the bin folder under SUN_HOME.
	 */
	ParameterizedArgument STARTUP_DIRECTORY_ARG = 
			new ParameterizedArgument(
				"/bin",
				"SUN_HOME",
				1,
				true
		);


	/**
	 * These are the same array objects as the startup tables, so editing an entry changes both
	 * start and stop commands.
	 */
	ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;
	ParameterizedArgument[] SHUTDOWN_VM_ARGS = STARTUP_VM_ARGS;
	/**
	 * Produces "stop-domain" followed by the SUN_DOMAIN_NAME value, naming the domain to stop.
	 */
	ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
			new ParameterizedArgument("stop-domain", null, 0),
			new ParameterizedArgument(null ,
				"SUN_DOMAIN_NAME",
				0
			)
	};
	/**
	 * Shutdown runs in the same bin directory as startup.
	 */
	ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;

}
