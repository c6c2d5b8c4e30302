/*
 * Holds the preference keys, prompt keys and ParameterizedArgument tables from which BejyManager
 * builds the command lines that start and stop Bejy. Each argument pairs fixed text with a
 * preference key, either of which may be null, and is expanded against the plugin's preference
 * store by ParameterizedArgument.convertToStringArray. Shutdown reuses the startup classpath, VM
 * arguments and working directory, so only the program arguments tell the two launches apart.
 */
package com.privavik.eclipse.easie.bejy;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

public interface BejyConstant extends EASIEConstant
{
    public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.bejy.configuration";

    /**
     * Startup and shutdown run the same main class; "-p <port>" versus "-shutdown" selects the
     * action.
     */
    public static final String STARTUP_CLASS = "de.bb.bejy.Tiger";
    public static final String SHUTDOWN_CLASS = "de.bb.bejy.Tiger";
    
	/** The Server Root preference keys */
    public static final String BEJY_HOME_KEY = "BEJY_HOME";
	public static final String PORT_KEY = "PORT";
	
	/** App server configuration prompts */
	public static final String BEJY_HOME_PROMPT_KEY = "prompt.bejyhome";
	public static final String PORT_PROMPT_KEY = "prompt.port";
    
    /** Launcher arguments for startup */
    public static final ParameterizedArgument[] STARTUP_CLASSPATH =
    {
    	new ParameterizedArgument(
    			null, "PREPEND_CLASSPATH1", 1, true),	
        new ParameterizedArgument(
            "/lib/bejy_tiger.jar", BEJY_HOME_KEY, 1, true),
        new ParameterizedArgument(
            "/lib/servlet2_3.jar", BEJY_HOME_KEY, 1, true),
        new ParameterizedArgument(
          null, "OPT_CLASSPATH1", 1, true),
    };
    
    /**
     * LIBRARY_PATH is written only by BejyLauncherPlugin.isConfigured, so a configuration check
     * must run before these arguments are expanded.
     */
    public static final ParameterizedArgument[] STARTUP_VM_ARGS =
    {
        new ParameterizedArgument(
            "-Djava.library.path=", "LIBRARY_PATH", 0),
        new ParameterizedArgument(
            null, 
            "OPT_VM_ARGS", 
            0),
    };
        
        /**
         * Expands to "-p" followed by the PORT preference, which isConfigured requires to be
         * non-empty.
         */
        public static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS =
    {
        new ParameterizedArgument("-p", null, 0),
        new ParameterizedArgument(null, PORT_KEY, 1),
        
    };
    
    /**
     * The working directory is the Bejy home, which isConfigured requires to be an existing
     * directory.
     */
    public static final ParameterizedArgument STARTUP_DIRECTORY_ARG =
        new ParameterizedArgument(
            null, BEJY_HOME_KEY, 1, true);
    
    
    /** Launcher arguments for shutdown */
    public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;
    public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS =
    {
        new ParameterizedArgument("-shutdown", null, 0),
    };
    
    public static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
    public static final ParameterizedArgument[] SHUTDOWN_VM_ARGS = STARTUP_VM_ARGS;
}
