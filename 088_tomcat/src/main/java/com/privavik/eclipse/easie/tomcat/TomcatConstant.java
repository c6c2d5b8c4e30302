package com.privavik.eclipse.easie.tomcat;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

/**
 * A collection of key value pairs that reside in the configuration
 * files and are used in the construction of the launch information.
 */
public interface TomcatConstant extends EASIEConstant {
	/**
	 * TomcatLauncherPlugin loads this bundle by base name. If it is missing, that is logged rather
	 * than thrown.
	 */
	String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.tomcat.configuration";
	/**
	 * Start and stop run the same Bootstrap class. The trailing "start" or "stop" program argument
	 * selects the action.
	 */
	String STARTUP_CLASS = "org.apache.catalina.startup.Bootstrap";
	/**
	 * SHUTDOWN_CLASSPATH, SHUTDOWN_VM_ARGS and SHUTDOWN_DIRECTORY_ARG below reference the startup
	 * objects themselves, so changing a startup entry changes shutdown too. ENDORSED_DIRS and
	 * LIBRARY_PATH are written by Tomcat.validateTomcat, so the VM args depend on validation
	 * having run.
	 */
	String SHUTDOWN_CLASS = "org.apache.catalina.startup.Bootstrap";

	/**
	 * A key that maps to where the server's binary code resides in the file system.
	 */
	String TOMCAT_HOME_KEY = "TOMCAT_HOME";

	/**
	 * A key that maps to where the server's configuration code resides in the file system.
	 */
	String TOMCAT_BASE_KEY = "TOMCAT_BASE";

	/**
	 * A key that maps to where the application server's temp directory resides in the file system.
	 */
	String TOMCAT_TEMP_KEY = "TOMCAT_TEMP";

	/**
	 * A key that maps to the endorsed directories passed to the launched JVM.
	 */
	String ENDORSED_DIRS_KEY = "ENDORSED_DIRS";
	/**
	 * A key that maps to where the JDK resides in the file system.
	 */
	String JDK_HOME_KEY = "JDK_HOME";

	/**
	 * A prompt to elucidate a missing Tomcat home directory path listing.
	 */
	String TOMCAT_HOME_PROMPT_KEY = "prompt.tomcathome";

	/**
	 * A prompt to elucidate a missing Tomcat base directory path listing.
	 */
	String TOMCAT_BASE_PROMPT_KEY = "prompt.tomcatbase";

	/**
	 * A prompt to elucidate a missing Tomcat temporary directory path listing.
	 */
	String TOMCAT_TEMP_PROMPT_KEY = "prompt.tomcattemp";

	/**
	 * Resource keys for the server family page. They are looked up through the plugin bundle, not
	 * used as text.
	 */
	String TOMCAT_FAMILY_PAGE_LABEL = "family.page.label";
	String TOMCAT_FAMILY_PAGE_TEXT = "family.page.text";

	/**
	 * One link key per Tomcat major version, 4 through 7. Supporting another version needs a new
	 * key here.
	 */
	String TOMCAT_FAMILY_LINK_TOMCAT4 = "family.link.tomcat4";
	String TOMCAT_FAMILY_LINK_TOMCAT5 = "family.link.tomcat5";
	String TOMCAT_FAMILY_LINK_TOMCAT6 = "family.link.tomcat6";
        String TOMCAT_FAMILY_LINK_TOMCAT7 = "family.link.tomcat7";

	/** What's needed to start the server. */
	ParameterizedArgument STARTUP_CLASSPATH[] = {
			new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true),
			new ParameterizedArgument("/bin/bootstrap.jar", TOMCAT_HOME_KEY, 1, true),
			new ParameterizedArgument("/lib/tools.jar", JDK_HOME_KEY, 1, true),
			new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true) };
	/** Items that generate various program specific settings. */
	ParameterizedArgument STARTUP_VM_ARGS[] = {
			new ParameterizedArgument("-Dcatalina.home=", TOMCAT_HOME_KEY, 0, true),
			new ParameterizedArgument("-Dcatalina.base=", TOMCAT_BASE_KEY, 0, true),
			new ParameterizedArgument("-Djava.endorsed.dirs=", ENDORSED_DIRS_KEY, 0),
			new ParameterizedArgument("-Djava.io.tmpdir=", TOMCAT_TEMP_KEY, 0, true),
			new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0),
			new ParameterizedArgument("-Dsun.io.useCanonCaches=false", null, 0),
			new ParameterizedArgument(null, "OPT_JVM_PROPS", 0),
			new ParameterizedArgument(null, "OPT_JVM_ARGS", 0) };
	/** Startup command arguments. */
	ParameterizedArgument STARTUP_PROGRAM_ARGS[] = {
			new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0),
			new ParameterizedArgument("start", null, 0) };
	/** The working directory used to launch Tomcat. */
	ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument("/bin", TOMCAT_HOME_KEY, 1, true);

	/** Tomcat use the same classpath for stopping and startup. */
	ParameterizedArgument SHUTDOWN_CLASSPATH[] = STARTUP_CLASSPATH;
	/** Tomcat use the same JVM arguments for stopping and startup. */
	ParameterizedArgument SHUTDOWN_VM_ARGS[] = STARTUP_VM_ARGS;
	/** Instead of 'start', the 'stop' argument is used. */
	ParameterizedArgument SHUTDOWN_PROGRAM_ARGS[] = { new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0),
			new ParameterizedArgument("stop", null, 0) };
	/** Tomcat use the same starting directory for stopping and startup. */
	ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;

}
