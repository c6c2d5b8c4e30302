/*
 * Holds the preference keys, resource keys and argument templates that the Oracle/Orion launcher
 * reads. Each ParameterizedArgument pairs literal text with a preference-store key. OracleManager
 * turns these arrays into strings with ParameterizedArgument.convertToStringArray each time it
 * starts or stops the server. Startup and shutdown share the VM arguments and the
 * working-directory template; they differ in classpath and program arguments.
 */
package com.privavik.eclipse.easie.oracle;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

import java.io.File;

public interface OracleConstant extends EASIEConstant {

	//----- Property key
	public final static String PROPERTY_FILENAME_ROOT                = "com.privavik.eclipse.easie.oracle.configuration";

	//----- General configuration constants
		
	public final static String STARTUP_CLASS_ORION                   = "orion.jar";  
	/**
	 * The plugin tells Orion from OC4J by checking which of these jars exists under ORION_HOME.
	 * OracleManager passes the matching name as the startup class.
	 */
	public final static String STARTUP_CLASS_OC4J                    = "oc4j.jar";  
	/**
	 * The jar that is run to stop either server flavour.
	 */
	public final static String SHUTDOWN_CLASS                        = "admin.jar";  
	
	/**
	 * The preference key for the install directory; the jar checks, the classpath and the working
	 * directory all build on this value.
	 */
	public final static String ORION_HOME_KEY                        = "ORION_HOME";
	public final static String ADMIN_PASSWORD_KEY                    = "ADMIN_PASSWORD";
	public final static String HOST_AND_PORT_KEY                     = "HOST_AND_PORT";
	/**
	 * Written by the plugin's isConfigured from the selected JDK install each time the base check
	 * passes.
	 */
	public final static String JDK_HOME_KEY						     = "JDK_HOME";
	
	/**
	 * These are resource-bundle keys, not preference keys. The ORION_HOME prompt text doubles as
	 * the validation error message.
	 */
	public final static String ORION_HOME_PROMPT_KEY                 = "prompt.orionhome";
	public final static String ADMIN_PASSWORD_PROMPT_KEY             = "prompt.adminpassword";
	public final static String HOST_AND_PORT_PROMPT_KEY              = "prompt.hostandport";


	//Oracle Family Page
	public final static String ORACLE_FAMILY_PAGE_LABEL              = "family.page.label";
	public final static String ORACLE_FAMILY_PAGE_TEXT               = "family.page.text";
	public final static String ORACLE_FAMILY_LINK_ORACLE9            = "family.link.oracle9";
	public final static String ORACLE_FAMILY_LINK_ORACLE10           = "family.link.oracle10";
	
	//Orion Family Page
	public final static String ORION_FAMILY_PAGE_LABEL               = "orion.family.page.label";
	public final static String ORION_FAMILY_PAGE_TEXT                = "orion.family.page.text";
	public final static String ORION_FAMILY_LINK_ORION1              = "family.link.orion1";
	public final static String ORION_FAMILY_LINK_ORION2              = "family.link.orion2";

	/**
	 * The server jar under ORION_HOME sits between the prepended classpath preference and the
	 * optional one.
	 */
	public final static ParameterizedArgument[] ORION_STARTUP_CLASSPATH = new ParameterizedArgument[] {
		new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true),
		new ParameterizedArgument(File.separator + STARTUP_CLASS_ORION, ORION_HOME_KEY, 1, true),
		new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true)
	};
	
	/**
	 * The same as the Orion classpath except for the jar name.
	 */
	public final static ParameterizedArgument[] OC4J_STARTUP_CLASSPATH = new ParameterizedArgument[] {
		new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true),
		new ParameterizedArgument(File.separator + STARTUP_CLASS_OC4J, ORION_HOME_KEY, 1, true),
		new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true)
	};
	
	/**
	 * LIBRARY_PATH exists only after a successful plugin.isConfigured has built it. The optional
	 * VM arguments follow it, and "-jar" comes last.
	 */
	public final static ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
		new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0),
		new ParameterizedArgument(null, "OPT_VM_ARGS", 0),
		new ParameterizedArgument("-jar", null, 0)
	};
	
	/**
	 * Startup takes only the user's optional program arguments.
	 */
	public final static ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
		new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0)
	};
	
	/**
	 * The working directory is ORION_HOME. OracleManager also uses this object for shutdown, which
	 * is the same instance as SHUTDOWN_DIRECTORY_ARG.
	 */
	public final static ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(null, ORION_HOME_KEY, 1, true);
	
	//----- Shutdown definitions
	public final static ParameterizedArgument[] SHUTDOWN_CLASSPATH = new ParameterizedArgument[] {
		new ParameterizedArgument(File.separator + SHUTDOWN_CLASS, ORION_HOME_KEY, 1, true),
	};
	
	/**
	 * This shares the startup array itself, so a change to one array's elements shows in both.
	 */
	public final static ParameterizedArgument[] SHUTDOWN_VM_ARGS = STARTUP_VM_ARGS;
	public final static ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
	public final static ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
		new ParameterizedArgument("ormi://", HOST_AND_PORT_KEY, 0),
		new ParameterizedArgument("admin", null, 0),
		new ParameterizedArgument(null, ADMIN_PASSWORD_KEY, 1),
		new ParameterizedArgument("-shutdown", null, 0)
	};
}
