/*
 * Holds the preference keys, message bundle keys and launch argument tables for the Sun web server
 * launcher; SunWebserverManager resolves the tables against the plugin's preference store.
 * Shutdown reuses the startup classpath, VM arguments and directory, and differs only in its
 * program arguments.
 */
package com.privavik.eclipse.easie.sunwebserver;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.sun.SunConstant;

/**
 * This class is used to define the constants used by the plugin.
 * 
 */
public interface SunWebserverConstant extends SunConstant {

	/**
	 * Base name of the bundle the plugin loads for its messages in its constructor.
	 */
	public static final String PROPERTY_FILENAME_ROOT= "com.privavik.eclipse.easie.sunwebserver.messages";  //$NON-NLS-1$
	/**
	 * Preference key for the installation directory; isConfigured requires it to name an existing
	 * directory.
	 */
	public static final String SUN_WS_HOME_KEY= "SUN_WS_HOME";
	/**
	 * Preference key for the configuration directory; SunWebserver derives the service name,
	 * scripts, server.xml and log paths from it.
	 */
	public static final String SUN_WS_CONFIG_KEY= "SUN_WS_CONFIG";
	/**
	 * Bundle keys for the messages isConfigured returns when the home or configuration directory
	 * is not valid.
	 */
	public static final String SUN_WS_HOME_PROMPT_KEY= "prompt.sunwebserverhome"; //$NON-NLS-1$
	public static final String SUN_WS_CONFIG_PROMPT_KEY= "prompt.sunwebserverconfig"; //$NON-NLS-1$
	public static final String SUN_WS_FAMILY_PAGE_LABEL= "family.page.label"; //$NON-NLS-1$
	public static final String SUN_WS_FAMILY_PAGE_TEXT= "family.page.text"; //$NON-NLS-1$
	public static final String SUN_WS_FAMILY_LINK_SUN_WS7= "family.link.sunwebserver7"; //$NON-NLS-1$
	
	public static final String STARTUP_CLASS= "";
	public static final String SHUTDOWN_CLASS= "";
	/**
	 * Entry order is the classpath order: the PREPEND_CLASSPATH1 entry first, then jar patterns
	 * under the installation directory, then OPT_CLASSPATH1.
	 */
	public static final ParameterizedArgument[] STARTUP_CLASSPATH= { 
		new ParameterizedArgument(null, "PREPEND_CLASSPATH1",1,true),
		new ParameterizedArgument("/lib/*.jar",SUN_WS_HOME_KEY,1,true),
		new ParameterizedArgument("/lib/htmlconvert/*.jar",SUN_WS_HOME_KEY,1,true),
		new ParameterizedArgument("/lib/htmlconvert/conf/*.jar",SUN_WS_HOME_KEY,1,true),
		new ParameterizedArgument("/lib/htmlconvert/lib/*.jar",SUN_WS_HOME_KEY,1,true),
		new ParameterizedArgument("/javadb/lib/*.jar",SUN_WS_HOME_KEY,1,true),
		new ParameterizedArgument(null, "OPT_CLASSPATH1",1,true)
		};
	public static final ParameterizedArgument[] STARTUP_VM_ARGS= { 
		new ParameterizedArgument("-client",null,0),
		new ParameterizedArgument("-Xmx512m",null,0),
		new ParameterizedArgument("-XX:NewRatio=2",null,0),
		new ParameterizedArgument("-DJAVA_HOME=","JDK_HOME",0, true),
		new ParameterizedArgument("-Dcom.sun.web.installRoot=",SUN_WS_HOME_KEY,0, true),
		new ParameterizedArgument("-Dcom.sun.web.instanceRoot=",SUN_WS_HOME_KEY,0, true),
		new ParameterizedArgument(null, "OPT_VM_ARGS",0)
		};
	public static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS= { 
		new ParameterizedArgument(null, "OPT_PROGRAM_ARGS",0)
		};
	public static final ParameterizedArgument STARTUP_DIRECTORY_ARG= new ParameterizedArgument("/bin",SUN_WS_HOME_KEY,1,true);
	
	/**
	 * This is the same array object as STARTUP_CLASSPATH, so changing an element affects startup
	 * and shutdown alike; SHUTDOWN_VM_ARGS and SHUTDOWN_DIRECTORY_ARG are shared the same way.
	 */
	public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH= STARTUP_CLASSPATH;
	public static final ParameterizedArgument[] SHUTDOWN_VM_ARGS= STARTUP_VM_ARGS;
	/**
	 * The only shutdown table of its own; it adds the argument "stop".
	 */
	public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS= { 
		new ParameterizedArgument("stop",null,0)
		};
	public static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG= STARTUP_DIRECTORY_ARG;

}
