/*
 * Holds preference keys, prompt resource keys and the argument tables from which WebsphereManager
 * builds launch command lines. Each table entry pairs a literal fragment with a preference key, or
 * gives only one of the two. Several keys (JDK_HOME, EXT_DIRS, ENDORSED_DIRS, JAVA_AGENT_KEY) are
 * written by WebsphereCE.getValidationMessage, so their values reflect the last successful
 * validation. Interface fields are implicitly public static final, but the arrays themselves stay
 * mutable, and some constants share one array object.
 */
package com.privavik.eclipse.easie.websphere.wasce;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

import java.io.File;

public interface WebsphereConstant extends EASIEConstant {

	/**
	 * Has the same text as the bundle name WebsphereLauncherPlugin loads, though the plugin spells
	 * that string out instead of using this field.
	 */
	public static String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.websphere.wasce.configuration"; 
		
	//
	// preference keys and prompt message keys
	//
	public static String DEPLOY_DIR_NAME = "deploy";
	/**
	 * The root for most paths. getConfigFile, the WebsphereCE build methods and most table entries
	 * join relative paths onto this preference's value.
	 */
	public static String WASCE_HOME_KEY = "WASCE_HOME";
	public static String WASCE_TEMPDIR_KEY = "WEBSPHERE_TEMPDIR";	
	public static String ADMIN_USER_KEY = "ADMIN_USER";
	public static String ADMIN_PASSWORD_KEY = "ADMIN_PASSWORD";
	public static String DEBUG_KEY = "DEBUG";
	/**
	 * Written by getValidationMessage from the selected JDK's install location. Read by
	 * buildEndorsedDirs, buildExtDirs and the tools.jar classpath entry.
	 */
	public static String JDK_HOME_KEY = "JDK_HOME";
	public static String EXT_DIRS_KEY = "EXT_DIRS";
	public static String ENDORSED_DIRS_KEY = "ENDORSED_DIRS";
	/**
	 * Unlike its neighbours, the stored key string keeps the _KEY suffix, so lookups must use this
	 * constant rather than a shortened literal.
	 */
	public static String JAVA_AGENT_KEY = "JAVA_AGENT_KEY";
	/**
	 * Resolved as a resource string and returned by getValidationMessage when the install home is
	 * missing or is not a directory.
	 */
	public static String WEBSPHERE_HOME_PROMPT_KEY = "prompt.webspherehome";
	public static String ADMIN_USER_PROMPT_KEY = "prompt.adminuser";
	public static String ADMIN_PASSWORD_PROMPT_KEY = "prompt.adminpassword";
	public static String JDK_HOME_PROMPT_KEY = "prompt.jdkhome";
	public static String WEBSPHERE_LAUNCHER__LINK_BLUE_UPGRADE = "launcher.page.link.blue.upgrade";
	public static String WEBSPHERE_LAUNCHER__ICON_TEXT_BLUE_UPGRADE = "launcher.page.icon.text.blue.upgrade";
	
	//
	// Websphere launch data
	//
	
	public static ParameterizedArgument STARTUP_CLASSPATH[] = new ParameterizedArgument[] {
		new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true),
		new ParameterizedArgument("" + File.separator + "lib" + File.separator + "tools.jar", JDK_HOME_KEY, 1, true),
		new ParameterizedArgument("/bin/jpa.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/bin/client.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/bin/collector.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/bin/deployer.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/bin/jaxws-tools.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/bin/shutdown.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/bin/server.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/asm-2.2.3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/asm-commons-2.2.3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/cglib-nodep-2.1_3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/collector-tool-2.1.1.1.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/commons-cli-1.0.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/commons-logging-1.0.4.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/geronimo-cli-2.1.3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/geronimo-deploy-jsr88-bootstrapper-2.1.3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/geronimo-jaxws-builder-2.1.3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/geronimo-kernel-2.1.3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/geronimo-transformer-2.1.3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/jcl104-over-slf4j-1.4.3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/jsr88-deploymentfactory.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/log4j-1.2.14.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/plexus-archiver-1.0-alpha-7.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/slf4j-api-1.4.3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/slf4j-log4j12-1.4.3.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/xpp3-1.1.3.4.O.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("/lib/xstream-1.2.2.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true),
	};
	
	/**
	 * The first three entries take quoted values written by WebsphereCE's build methods, so the
	 * quotes come from those methods. Optional JVM properties and arguments follow, using the
	 * three-argument constructor.
	 */
	public static ParameterizedArgument STARTUP_VM_ARGS[] = new ParameterizedArgument[] {
		new ParameterizedArgument("-javaagent:", JAVA_AGENT_KEY, 0, false),
		new ParameterizedArgument("-Djava.ext.dirs=", EXT_DIRS_KEY, 0, false),
		new ParameterizedArgument("-Djava.endorsed.dirs=", ENDORSED_DIRS_KEY, 0, false),
		new ParameterizedArgument(null, "OPT_JVM_PROPS", 0),
		new ParameterizedArgument(null, "OPT_JVM_ARGS", 0)
	};
	
	/**
	 * Begins with server.jar under the install home, which follows the -jar that
	 * WebsphereManager.getClassName returns. Then come the key-less literals --long and vv, and
	 * finally optional program arguments.
	 */
	public static ParameterizedArgument STARTUP_PROGRAM_ARGS[] = new ParameterizedArgument[] {
		new ParameterizedArgument(File.separator + "bin" + File.separator + "server.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("--long", null, 0, false),
		new ParameterizedArgument("vv", null, 0, false),
		new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0),
	};
	
	/**
	 * The same array object as STARTUP_CLASSPATH, so startup and shutdown share one classpath, and
	 * changing an element affects both.
	 */
	public static ParameterizedArgument SHUTDOWN_CLASSPATH[] = STARTUP_CLASSPATH;

	/**
	 * Begins with shutdown.jar. The user and password each come from a preference key, with a
	 * literal fragment that includes surrounding spaces. WebsphereManager selects this table only
	 * in SHUTDOWN mode.
	 */
	public static ParameterizedArgument SHUTDOWN_PROGRAM_ARGS[] = new ParameterizedArgument[] {
		new ParameterizedArgument("/bin/shutdown.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument(" --user ",ADMIN_USER_KEY, 0),
		new ParameterizedArgument(" --password ",ADMIN_PASSWORD_KEY, 0),
		new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0),
	};
	
	/**
	 * Each flag literal is its own entry, followed by a key-only entry that carries the preference
	 * value. The action word deploy comes before a final literal entry.
	 */
	public static ParameterizedArgument DEPLOY_PROGRAM_ARGS[] = new ParameterizedArgument[] {
		new ParameterizedArgument(File.separator + "bin" + File.separator + "deployer.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("--user",null, 0),
		new ParameterizedArgument(null, ADMIN_USER_KEY, 1),
		new ParameterizedArgument("--password",null, 0),
		new ParameterizedArgument(null, ADMIN_PASSWORD_KEY, 1),
		new ParameterizedArgument("deploy", null, 0),
		new ParameterizedArgument("placeholder-for-jar-name", null, 0)
	};
	
	/**
	 * Differs from DEPLOY_PROGRAM_ARGS only in the action literal undeploy.
	 */
	public static ParameterizedArgument UNDEPLOY_PROGRAM_ARGS[] = new ParameterizedArgument[] {
		new ParameterizedArgument(File.separator + "bin" + File.separator + "deployer.jar", WASCE_HOME_KEY, 1, true),
		new ParameterizedArgument("--user",null, 0),
		new ParameterizedArgument(null, ADMIN_USER_KEY, 1),
		new ParameterizedArgument("--password",null, 0),
		new ParameterizedArgument(null, ADMIN_PASSWORD_KEY, 1),
		new ParameterizedArgument("undeploy", null, 0),
		new ParameterizedArgument("placeholder-for-jar-name", null, 0)
	};
	
	/**
	 * The bin directory under the install home. WebsphereManager.getDirectory returns it for every
	 * mode.
	 */
	public static ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(File.separator + "bin", WASCE_HOME_KEY, 1);

	/**
	 * The same object as STARTUP_DIRECTORY_ARG.
	 */
	public static ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
	
}
