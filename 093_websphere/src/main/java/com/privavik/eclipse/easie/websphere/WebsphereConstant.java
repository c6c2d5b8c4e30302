package com.privavik.eclipse.easie.websphere;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

/**
 * Constants for the Websphere application server support
 */
public interface WebsphereConstant extends EASIEConstant {
	
	// the name of the resource bundle for the Websphere 
	// application server plugin
	public final static String PROPERTY_FILENAME_ROOT =
	    "com.privavik.eclipse.easie.websphere.configuration";

	// the startup class that boots the Websphere application server
	public final static String STARTUP_CLASS =
	    "com.ibm.ws.bootstrap.WSLauncher";

	// the shutdown class that attempts to grace close the Websphere application server
	public final static String SHUTDOWN_CLASS =
	    "com.ibm.ws.bootstrap.WSLauncher";

	// key lookup values for the plugin's persistent properties
	public final static String WEBSPHERE_HOME_KEY =
	    "WEBSPHERE_HOME";
	/**
	 * The encoding, debug, and configuration values are user preferences. They are substituted
	 * into the VM and program arguments below.
	 */
	public final static String OUTPUT_ENCODING_KEY =
	    "OUTPUT_ENCODING";
	public final static String CONFIGURATION_KEY =
	    "CONFIGURATION";
	/**
	 * The value for this key is never prompted for. WebsphereLauncherPlugin.isConfigured rebuilds
	 * it from the JDK and home directory on each successful check, overwriting any stored value.
	 */
	public final static String EXTERNAL_DIRS_KEY =
	    "EXTERNAL_DIRS";
	/**
	 * Both CORBA values are written by WebsphereLauncherPlugin.isConfigured. Startup points at
	 * sas.server.props and shutdown at sas.client.props.
	 */
	public final static String STARTUP_CORBA_KEY =
	    "STARTUP_CORBA";
	public final static String SHUTDOWN_CORBA_KEY =
	    "SHUTDOWN_CORBA";
	/**
	 * This is the value passed as -Dws.ext.debug. Whether the JVM itself launches in debug mode is
	 * decided by the "START_IS_DEBUG" preference instead.
	 */
	public final static String DEBUG_KEY =
	    "DEBUG";

	// user prompts for a subset of the plugin's persistent properties
	public final static String WEBSPHERE_HOME_PROMPT_KEY =
	    "prompt.webspherehome";
	/**
	 * The prompt keys are resource bundle keys. WebsphereLauncherPlugin.isConfigured returns the
	 * looked-up text for WEBSPHERE_HOME_PROMPT_KEY when the home directory is invalid.
	 */
	public final static String OUTPUT_ENCODING_PROMPT_KEY =
	    "prompt.outputencoding";
	public final static String CONFIGURATION_PROMPT_KEY =
	    "prompt.configuration";
	public final static String DEBUG_PROMPT_KEY = "prompt.debug";

	public final static String JDK_HOME_PROMPT_KEY = "prompt.jdkhome";

	// web content for the plugin's web family page
	public final static String WEBSPHERE_FAMILY_PAGE_LABEL =
	    "family.page.label";
	public final static String WEBSPHERE_FAMILY_PAGE_TEXT = "family.page.text";

	/**
	 * Each link key names an entry in the resource bundle, one for each server version.
	 */
	public final static String WEBSPHERE_FAMILY_LINK_WEBSPHERE4 =
	    "family.link.websphere4";

	public final static String WEBSPHERE_FAMILY_LINK_WEBSPHERE5 =
	    "family.link.websphere5";

	public final static String WEBSPHERE_FAMILY_LINK_WEBSPHERE6 =
	    "family.link.websphere6";

	public final static String WEBSPHERE_FAMILY_LINK_WEBSPHERE61 =
	    "family.link.websphere61";
	
	public final static String WEBSPHERE_FAMILY_LINK_WEBSPHERECE =
	    "family.link.websphereCE";

	// web content for WebSphere Blue instance launcher page
	public final static String WEBSPHERE_LAUNCHER__LINK_BLUE_UPGRADE =
	    "launcher.page.link.blue.upgrade";

	public final static String WEBSPHERE_LAUNCHER__ICON_TEXT_BLUE_UPGRADE =
	    "launcher.page.icon.text.blue.upgrade"; 

	// the definition of the Java classpath against the explicit (prompted) 
	// and implicit (known) Websphere plugin preferences because
	// the Java classpath is not an explicit IDE preference
	public final static ParameterizedArgument[] STARTUP_CLASSPATH = {
	    new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1,
	        true),
	    new ParameterizedArgument("/properties", WebsphereConstant.WEBSPHERE_HOME_KEY, 1,
	        true),
	    new ParameterizedArgument("/lib/bootstrap.jar", WebsphereConstant.WEBSPHERE_HOME_KEY, 1,
	        true),
	    new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true), };

	// the definition of the JVM arguments against the explict (prompted) 
	// and implicit (known) Websphere plugin preferences
	public final static ParameterizedArgument[] STARTUP_VM_ARGS = {
	    new ParameterizedArgument("-Dws.output.encoding=", OUTPUT_ENCODING_KEY,
	        0),
	    new ParameterizedArgument("-Dserver.root=", WEBSPHERE_HOME_KEY,
	        0, true),
	    new ParameterizedArgument("-Dws.ext.debug=", DEBUG_KEY,
	        0),
	    new ParameterizedArgument("-Dws.ext.dirs=", EXTERNAL_DIRS_KEY,
	        0),
	    new ParameterizedArgument("-Dcom.ibm.CORBA.ConfigURL=",
	        STARTUP_CORBA_KEY, 0),
	    new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH",
	        0), 
	    new ParameterizedArgument(null, "OPT_VM_ARGS", 0),};

	/**
	 * Startup and shutdown both run WSLauncher. The first program argument names the class it
	 * boots. "-configFile" must stay directly before the CONFIGURATION entry so the flag is
	 * followed by its value. Only the startup VM arguments take LIBRARY_PATH, which
	 * buildJavaLibraryPath writes.
	 */
	public final static ParameterizedArgument[] STARTUP_PROGRAM_ARGS = {
	    new ParameterizedArgument("com.ibm.ws.runtime.StandardServer", null,
	        0), 
	    new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0), 
	    new ParameterizedArgument("-configFile", null,
	        0),
	    new ParameterizedArgument(null, CONFIGURATION_KEY,
	        1, true),};

	// the definition of where the startup command is executed
	public final static ParameterizedArgument STARTUP_DIRECTORY_ARG =
	    new ParameterizedArgument("/bin", WEBSPHERE_HOME_KEY,
	        1, true);

	// the definition of the Java classpath against the explicit (prompted) 
	// and implicit (known) Websphere plugin preferences because
	// the Java classpath is not an explicit IDE preference
	public final static ParameterizedArgument[] SHUTDOWN_CLASSPATH = {
	    new ParameterizedArgument("/properties", WEBSPHERE_HOME_KEY, 1,
	        true),
	    new ParameterizedArgument("/lib/bootstrap.jar", WEBSPHERE_HOME_KEY, 1,
	        true),};

	// the definition of the JVM arguments against the explicit (prompted) 
	// and implicit (known) Websphere plugin preferences
	public final static ParameterizedArgument[] SHUTDOWN_VM_ARGS = {
	    new ParameterizedArgument("-Dws.output.encoding=", OUTPUT_ENCODING_KEY,
	        0),
	    new ParameterizedArgument("-Dserver.root=", WEBSPHERE_HOME_KEY,
	        0, true),
	    new ParameterizedArgument("-Dws.ext.debug=", DEBUG_KEY,
	        0),
	    new ParameterizedArgument("-Dws.ext.dirs=", EXTERNAL_DIRS_KEY,
	        0),
	    new ParameterizedArgument("-Dcom.ibm.CORBA.ConfigURL=",
	        SHUTDOWN_CORBA_KEY, 0),};

	// the definition of the arguments to the program launch under the JVM
	public final static ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = {
	    new ParameterizedArgument("com.ibm.ejs.sm.util.debug.DrAdmin", null,
	        0), 
	    new ParameterizedArgument("-configurationFile", null, 0),
	    new ParameterizedArgument(null, CONFIGURATION_KEY,
	        1, true),
	    new ParameterizedArgument("-stopServer", null,
	        0),
	    new ParameterizedArgument(null, "SHUTDOWN_ARGS", 1),};

	// the definition of where the shutdown command is executed
	public final static ParameterizedArgument SHUTDOWN_DIRECTORY_ARG =
	    STARTUP_DIRECTORY_ARG;

}
