/*
 * Holds the preference keys, resource-bundle prompt keys and argument templates shared by the
 * Geronimo plugin and Geronimo2Manager. Each ParameterizedArgument pairs literal text with a
 * preference key. Geronimo2Manager turns whole arrays into command-line strings with
 * ParameterizedArgument.convertToStringArray against the plugin's preference store, so entry order
 * here is argument order.
 */
package com.privavik.eclipse.easie.geronimo2;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

import java.io.File;

public interface Geronimo2Constant extends EASIEConstant {
	// constants
	static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.geronimo2.configuration";
	final static public String DEPLOY_DIR_NAME = "deploy";

	// keys
	final static public String GERONIMO_HOME_KEY = "GERONIMO_HOME";
	final static public String GERONIMO_TEMPDIR_KEY = "GERONIMO_TEMPDIR";
	final static public String ADMIN_USER_KEY = "ADMIN_USER";
	final static public String ADMIN_PASSWORD_KEY = "ADMIN_PASSWORD";
	final static public String DEBUG_KEY = "DEBUG";
	final static public String JDK_HOME_KEY = "JDK_HOME";
	final static public String EXT_DIRS_KEY = "EXT_DIRS";
	final static public String ENDORSED_DIRS_KEY = "ENDORSED_DIRS";
	
	// properties
	final static public String GERMONIMO_HOME_PROMPT_KEY = "prompt.geronimohome";
	final static public String ADMIN_USER_PROMPT_KEY = "prompt.adminuser";
	final static public String ADMIN_PASSWORD_PROMPT_KEY = "prompt.adminpassword";
	final static public String DEBUG_PROMPT_KEY = "prompt.debug";
	final static public String JDK_HOME_PROMPT_KEY = "prompt.jdkhome";
	final static public String OPTIONAL_VM_ARGS_PROMPT_KEY = "prompt.optvmargs";
	final static public String OPTIONAL_PROGRAM_ARGS_PROMPT_KEY = "prompt.optprogramargs";

	/**
	 * JDK_HOME is not typed in by the user: isConfigured writes it from the selected JDK, so the
	 * tools.jar entry resolves only after validation has run.
	 */
	final static ParameterizedArgument[] STARTUP_CLASSPATH = {
			new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true),
			new ParameterizedArgument(File.separator + "lib" + File.separator
					+ "tools.jar", JDK_HOME_KEY, 1, true),
			new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true) };

	/**
	 * LIBRARY_PATH, ENDORSED_DIRS and EXT_DIRS are written by isConfigured, each wrapped in double
	 * quotes. For example, JDK /opt/jdk and home /opt/g with a ':' separator give ENDORSED_DIRS as
	 * /opt/jdk/jre/lib/endorsed:/opt/g/lib/endorsed inside quotes.
	 */
	final static ParameterizedArgument[] STARTUP_VM_ARGS = {
			new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0),
			new ParameterizedArgument("-Dorg.apache.geronimo.base.dir=", GERONIMO_HOME_KEY, 0, true),
			new ParameterizedArgument("-Djava.io.tmpdir=", GERONIMO_TEMPDIR_KEY, 0, true),
			new ParameterizedArgument("-Djava.ext.dirs=", EXT_DIRS_KEY, 0, false),
			new ParameterizedArgument("-Djava.endorsed.dirs=", ENDORSED_DIRS_KEY, 0, false),
			new ParameterizedArgument(null, "OPT_VM_ARGS", 0) };

	final static ParameterizedArgument[] STARTUP_PROGRAM_ARGS = {
			new ParameterizedArgument(File.separator + "bin" + File.separator
					+ "server.jar", GERONIMO_HOME_KEY, 1, true),
			new ParameterizedArgument("--long", null, 0, false),
			new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0) };

	/**
	 * The final entry is only a slot: Geronimo2Manager overwrites the last element of the
	 * converted array with the archive's OS path, so it must stay last. Each credential value
	 * directly follows its flag.
	 */
	final static ParameterizedArgument[] DEPLOY_PROGRAM_ARGS = {
			new ParameterizedArgument(File.separator + "bin" + File.separator
					+ "deployer.jar", GERONIMO_HOME_KEY, 1, true),
			new ParameterizedArgument("--user", null, 0),
			new ParameterizedArgument(null, ADMIN_USER_KEY, 1),
			new ParameterizedArgument("--password", null, 0),
			new ParameterizedArgument(null, ADMIN_PASSWORD_KEY, 1),
			new ParameterizedArgument("deploy", null, 0),
			new ParameterizedArgument("placeholder-for-jar-name", null, 0) };

	/**
	 * Here the last slot receives the archive's file name without directory or extension, so
	 * /work/out/shop.jar becomes shop.
	 */
	final static ParameterizedArgument[] UNDEPLOY_PROGRAM_ARGS = {
			new ParameterizedArgument(File.separator + "bin" + File.separator
					+ "deployer.jar", GERONIMO_HOME_KEY, 1, true),
			new ParameterizedArgument("--user", null, 0),
			new ParameterizedArgument(null, ADMIN_USER_KEY, 1),
			new ParameterizedArgument("--password", null, 0),
			new ParameterizedArgument(null, ADMIN_PASSWORD_KEY, 1),
			new ParameterizedArgument("undeploy", null, 0),
			new ParameterizedArgument("placeholder-for-jar-name", null, 0) };

	/**
	 * Every launch Geronimo2Manager builds passes this argument's parameter string, GERONIMO_HOME
	 * joined with the bin directory, to JavaVMUtility.
	 */
	final static ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(
			File.separator + "bin", GERONIMO_HOME_KEY, 1);

	/**
	 * These alias the startup objects rather than copying them, so changing an element of either
	 * array, or the directory argument, affects both.
	 */
	final static ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;

	final static ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
}
