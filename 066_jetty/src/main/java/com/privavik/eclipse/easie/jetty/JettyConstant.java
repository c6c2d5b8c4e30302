/*
 * Launch parameters for the Jetty start and stop VMs: the main classes, preference keys, and
 * ParameterizedArgument arrays. JettyManager resolves these arrays against the plug-in's
 * preference store into classpath, VM and program arguments. The JDK_HOME and LIBRARY_PATH values
 * are written by JettyLauncherPlugin.isConfigured, so that method must run before the arrays are
 * resolved.
 */
package com.privavik.eclipse.easie.jetty;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

public interface JettyConstant extends EASIEConstant {
	public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.jetty.configuration";

	static final String STARTUP_CLASS = "org.mortbay.start.Main";	
	static final String SHUTDOWN_CLASS = "org.mortbay.stop.Main";
	
	/**
	 * Preference key for the Jetty installation directory; Jetty also reads it to locate the
	 * contexts directory.
	 */
	static final String JETTY_HOME_KEY = "JETTY_HOME";
	static final String JDK_HOME_KEY = "JDK_HOME";
	static final String TOMCAT_HOME_PROMPT_KEY = "prompt.jettyhome";
	static final String JETTY_FAMILY_PAGE_LABEL = "family.page.label";
	static final String JETTY_FAMILY_PAGE_TEXT = "family.page.text";
	static final String JETTY_FAMILY_LINK_JETTY4 = "family.link.jetty4";
	static final String JETTY_FAMILY_LINK_JETTY5 = "family.link.jetty5";
	static final String JETTY_FAMILY_LINK_JETTY6 = "family.link.jetty6";
	static final String JETTY_FAMILY_LINK_JETTY7 = "family.link.jetty7";
	
	/**
	 * Each entry pairs a fixed text, or null, with the preference key whose value supplies the
	 * rest. The start classpath places PREPEND_CLASSPATH1 before and OPT_CLASSPATH1 after the JDK
	 * and start.jar entries.
	 */
	static final ParameterizedArgument[] STARTUP_CLASSPATH =  new ParameterizedArgument[] {
		new ParameterizedArgument( null, "PREPEND_CLASSPATH1", 1, true ),
		new ParameterizedArgument( "/jre/lib/rt.jar", JDK_HOME_KEY, 1, true ),
		new ParameterizedArgument( "/lib/tools.jar", JDK_HOME_KEY, 1, true ),
		new ParameterizedArgument( "/start.jar", JETTY_HOME_KEY, 1, true ),
		new ParameterizedArgument( null, "OPT_CLASSPATH1", 1, true ),
	};
	
	static final ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[]{
		new ParameterizedArgument( "-Djetty.home=", JETTY_HOME_KEY, 0, true ),
		new ParameterizedArgument( "-Djava.library.path=", "LIBRARY_PATH", 0 ),
		new ParameterizedArgument( null, "OPT_VM_ARGS", 0 ),		
	};
	
	static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[]{
		new ParameterizedArgument( null, "OPT_PROGRAM_ARGS", 0 ),		
	};
	
	
	static final ParameterizedArgument STARTUP_DIRECTORY_ARG = 
		new ParameterizedArgument( null, JETTY_HOME_KEY, 1, true );


	/**
	 * Unlike startup, the stop process takes no optional classpath, VM or program arguments from
	 * preferences.
	 */
	static final ParameterizedArgument[] SHUTDOWN_CLASSPATH =  new ParameterizedArgument[] {
		new ParameterizedArgument( "/jre/lib/rt.jar", JDK_HOME_KEY, 1, true ),
		new ParameterizedArgument( "/lib/tools.jar", JDK_HOME_KEY, 1, true ),
		new ParameterizedArgument( "/stop.jar", JETTY_HOME_KEY, 1, true ),
	};
	
	static final ParameterizedArgument[] SHUTDOWN_VM_ARGS = new ParameterizedArgument[]{
		new ParameterizedArgument( "-Djetty.home=", JETTY_HOME_KEY, 0, true ),
		new ParameterizedArgument( "-Djava.library.path=", "LIBRARY_PATH", 0 ),
	};
	
	static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[]{
	};
	
	/**
	 * Same object as the startup entry, so both processes get the same directory argument.
	 */
	static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
}
