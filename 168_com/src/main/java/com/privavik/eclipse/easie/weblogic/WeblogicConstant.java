package com.privavik.eclipse.easie.weblogic;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

/**
 * Interface for constant values.
 */
public interface WeblogicConstant extends EASIEConstant {
	/**
	 * Property filename.
	 */
	public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.weblogic.configuration";
	/**
	 * Class for starting the WebLogic server.
	 */
	public static final String STARTUP_CLASS = "weblogic.Server";
	/**
	 * Class for shutting down the WebLogic server with.
	 */
	public static final String SHUTDOWN_CLASS = "weblogic.Admin";
	/**
	 * Path separator for multiple paths.
	 */
	public static final String PATH_SEPARATOR = ";";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String BEA_HOME_KEY = "BEA_HOME";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String WLS_DIRECTORY_KEY = "ROOT_DIRECTORY";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String ADMIN_USER_KEY = "ADMIN_USER";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String ADMIN_PASSWORD_KEY = "ADMIN_PASSWORD";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String HOST_AND_PORT_KEY = "HOST_AND_PORT";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String LOGIN_CONFIG_KEY = "LOGIN_CONFIG";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String DOMAIN_NAME_KEY = "DOMAIN_NAME";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String DOMAIN_DIRECTORY_KEY = "DOMAIN_DIRECTORY";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String SERVER_NAME_KEY = "SERVER_NAME";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String POLICY_FILE_KEY = "POLICY_FILE";
	/**
	 * Preference value key (used as the JVM parameter).
	 */
	public static final String IS_MANAGED_KEY = "IS_MANAGED";
	/**
	 * Preference value key (used to determine whether to start in debug mode).
	 */
	public static final String START_IS_DEBUG_KEY = "START_IS_DEBUG";
	/**
	 * Preference value key (tied to a boolean value to determine whether to
	 * display the dialog box showing whether the app is in Debug mode or not).
	 */
	public static final String DISPLAY_IS_DEBUG_KEY = "DISPLAY_IS_DEBUG";
	/**
	 * Preference value key (used to determine whether EJB stubs should be
	 * generated at startup).
	 */
	public static final String GENERATE_EJB_STUBS_KEY = "GENERATE_EJB_STUBS";
	/**
	 * Preference value key (used to define which JDK to use to start WebLogic).
	 */
	public static final String JDK_HOME_KEY = "JDK_HOME";
	/**
	 * Preference value key (used to define optional VM args to add to the java
	 * library path preference).
	 */
	public static final String OPTIONAL_LIBRARYPATH_KEY = "OPT_LIBRARYPATH";
	/**
	 * Preference value key (used to define optional VM args to add to the front
	 * of the classpath).
	 */
	public static final String PREPEND_CLASSPATH_KEY = "PREPEND_CLASSPATH";
	/**
	 * Preference value key (used to define optional VM args to add to the end of
	 * the classpath).
	 */
	public static final String OPTIONAL_CLASSPATH_KEY = "OPT_CLASSPATH";
	/**
	 * Preference value key (used to define the folder to use as the startup
	 * directory).
	 */
	public static final String STARTUP_DIRECTORY_KEY = "STARTUP_DIR";
	/**
	 * Preference value key (used to define the folder to use as the root runtime
	 * directory -- i.e. where the 'logs' folder, etc. will end up).
	 */
	public static final String RUNTIME_ROOT_DIRECTORY_KEY = "RUNTIME_ROOT_DIRECTORY";
	/**
	 * Resource bundle key for value.
	 */
	public static final String BEA_HOME_PROMPT_KEY = "prompt.beahome";
	/**
	 * Resource bundle key for value.
	 */
	public static final String WLS_DIRECTORY_PROMPT_KEY = "prompt.rootdirectory";
	/**
	 * Resource bundle key for value.
	 */
	public static final String ADMIN_USER_PROMPT_KEY = "prompt.adminuser";
	/**
	 * Resource bundle key for value.
	 */
	public static final String ADMIN_PASSWORD_PROMPT_KEY = "prompt.adminpassword";
	/**
	 * Resource bundle key for value.
	 */
	public static final String HOST_AND_PORT_PROMPT_KEY = "prompt.hostandport";
	/**
	 * Resource bundle key for value.
	 */
	public static final String LOGIN_CONFIG_PROMPT_KEY = "prompt.loginconfig";
	/**
	 * Resource bundle key for value.
	 */
	public static final String DOMAIN_NAME_PROMPT_KEY = "prompt.domainname";
	/**
	 * Resource bundle key for value.
	 */
	public static final String DOMAIN_DIRECTORY_PROMPT_KEY = "prompt.domaindirectory";
	/**
	 * Resource bundle key for value.
	 */
	public static final String SERVER_NAME_PROMPT_KEY = "prompt.servername";
	/**
	 * Resource bundle key for value.
	 */
	public static final String POLICY_FILE_PROMPT_KEY = "prompt.policyfile";
	/**
	 * Resource bundle key for value.
	 */
	public static final String IS_MANAGED_PROMPT_KEY = "prompt.ismanaged";
	/**
	 * Resource bundle key for value.
	 */
	public static final String ISNT_MANAGED_PROMPT_KEY = "prompt.isntmanaged";
	/**
	 * Resource bundle key for value.
	 */
	public static final String CLUSTERING_PROMPT_KEY = "prompt.clustering";
	/**
	 * Resource bundle key for value.
	 */
	public static final String EJB_STUB_GENERATION_PROMPT_KEY = "prompt.ejbstubs";
	/**
	 * Resource bundle key for value.
	 */
	public static final String GENERATE_EJB_STUBS_PROMPT_KEY = "prompt.generateejbstubs";
	/**
	 * Resource bundle key for value.
	 */
	public static final String DONT_GENERATE_EJB_STUBS_PROMPT_KEY = "prompt.dontgenerateejbstubs";
	/**
	 * Resource bundle key for value.
	 */
	public static final String WLS6_DOMAIN_CONFIG_MSG_KEY = "msg.user.configurationwls6domainroot";
	/**
	 * WebLogic 6 JAR path.
	 */
	public static final ParameterizedArgument WLS6_JAR_PATH = new ParameterizedArgument(
			"/lib/weblogic.jar", WLS_DIRECTORY_KEY, 1, true);
	/**
	 * WebLogic 7 JAR path.
	 */
	public static final ParameterizedArgument WLS7_JAR_PATH = new ParameterizedArgument(
			"/server/lib/weblogic.jar", WLS_DIRECTORY_KEY, 1, true);
	/**
	 * Array of parameterized classpath arguments used for starting the web
	 * server.
	 */
	public static final ParameterizedArgument[] CLASSPATH = {
			new ParameterizedArgument(null, "PREPEND_CLASSPATH1",
					1, true),
			new ParameterizedArgument("/lib/tools.jar", JDK_HOME_KEY,
					1, true),
			new ParameterizedArgument("/lib/weblogic_sp.jar",
					WLS_DIRECTORY_KEY, 1,
					true), WLS6_JAR_PATH,
			new ParameterizedArgument("/server/lib/weblogic_sp.jar",
					WLS_DIRECTORY_KEY, 1,
					true),
			new ParameterizedArgument("/server/lib/weblogic.jar",
					WLS_DIRECTORY_KEY, 1,
					true),
			new ParameterizedArgument(null, "OPT_CLASSPATH1",
					1, true) };
	/**
	 * Array of parameterized VM arguments used for starting the web server.
	 */
	public static final ParameterizedArgument[] STARTUP_VM_ARGS = {
			new ParameterizedArgument("-Dbea.home=", BEA_HOME_KEY, 0, true),
			new ParameterizedArgument("-Djava.security.auth.login.config=",
					LOGIN_CONFIG_KEY, 0),
			new ParameterizedArgument("-Djava.security.auth.policy=",
					LOGIN_CONFIG_KEY, 0),
			new ParameterizedArgument("-Djava.library.path=",
					"LIBRARY_PATH", 0),
			new ParameterizedArgument("-Dweblogic.RootDirectory=",
					RUNTIME_ROOT_DIRECTORY_KEY, 0, true),
			new ParameterizedArgument("-Dweblogic.Domain=",
					DOMAIN_NAME_KEY, 0),
			new ParameterizedArgument("-Dweblogic.Name=",
					SERVER_NAME_KEY, 0),
			new ParameterizedArgument("-Djava.security.policy=",
					POLICY_FILE_KEY, 0, true),
			new ParameterizedArgument("-Dweblogic.management.discover=",
					IS_MANAGED_KEY, 0),
			new ParameterizedArgument("-Dweblogic.management.username=",
					ADMIN_USER_KEY, 0),
			new ParameterizedArgument("-Dweblogic.management.password=",
					ADMIN_PASSWORD_KEY, 0),
			new ParameterizedArgument(null, "OPT_VM_ARGS", 0) };
	/**
	 * Array of parameterized classpath arguments used for shutting down the web
	 * server.
	 */
	public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = {
			new ParameterizedArgument("/lib/weblogic_sp.jar",
					WLS_DIRECTORY_KEY, 1,
					true), WLS6_JAR_PATH,
			new ParameterizedArgument("/server/lib/weblogic_sp.jar",
					WLS_DIRECTORY_KEY, 1,
					true), WLS7_JAR_PATH };
	/**
	 * Array of parameterized program arguments used for shutting down the web
	 * server.
	 */
	public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = {
			new ParameterizedArgument("-url", null, 0),
			new ParameterizedArgument("t3://", HOST_AND_PORT_KEY, 0),
			new ParameterizedArgument("-password", null, 0),
			new ParameterizedArgument(null, ADMIN_PASSWORD_KEY, 0),
			new ParameterizedArgument("-username", null, 0),
			new ParameterizedArgument(null, ADMIN_USER_KEY, 0),
			new ParameterizedArgument("FORCESHUTDOWN", null, 0)};
	/**
	 * Array of parameterized program arguments used for shutting down the web
	 * server.
	 */
	public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS_WLS6 = {
			new ParameterizedArgument("-url", null, 0),
			new ParameterizedArgument("t3://", HOST_AND_PORT_KEY, 0),
			new ParameterizedArgument("-password", null, 0),
			new ParameterizedArgument(null, ADMIN_PASSWORD_KEY, 0),
			new ParameterizedArgument("-username", null, 0),
			new ParameterizedArgument(null, ADMIN_USER_KEY, 0),
			new ParameterizedArgument("SHUTDOWN", null, 0)};
	/**
	 * Parameterized folder to start in.
	 */
	public final static ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(
			null, STARTUP_DIRECTORY_KEY,
			1, true);
}
