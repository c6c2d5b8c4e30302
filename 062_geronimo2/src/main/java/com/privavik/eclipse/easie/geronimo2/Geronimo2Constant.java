package com.privavik.eclipse.easie.geronimo2;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

import java.io.File;

/**
 * Geronimo 2 related constants
 */
public interface Geronimo2Constant extends EASIEConstant {
    
    /** Name of the resource bundle */
    public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.geronimo2.configuration";
    /** Name of the directory where deployments will live. Relative to geronimo's root */
    public static final String DEPLOY_DIR_NAME = "deploy";
    /** Name of the preferences entry holding geronimo's install location */
    public static final String GERONIMO_HOME_KEY = "GERONIMO_HOME";
    /** Name of the preferences entry holding geronimo temp location */
    public static final String GERONIMO_TEMPDIR_KEY = "GERONIMO_TEMPDIR";
    /** Name of the preferences entry holding geronimo administrative user */
    public static final String ADMIN_USER_KEY = "ADMIN_USER";
    /** Name of the preferences entry holding geronimo administrative user's password */
    public static final String ADMIN_PASSWORD_KEY = "ADMIN_PASSWORD";
	/** Name of the preferences entry for the debug setting */
	public static final String DEBUG_KEY = "DEBUG";
	/** Name of the preferences entry holding the JDK location */
	public static final String JDK_HOME_KEY = "JDK_HOME";
	/** Name of the preferences entry towards the java external libraries */
	public static final String EXT_DIRS_KEY= "EXT_DIRS";
	/** Name of the preferences entry towards the server internal dependencies */
	public static final String ENDORSED_DIRS_KEY = "ENDORSED_DIRS";
	/** Name of the preference entry for the agent in Geronimo */
	public static final String JAVA_AGENT_KEY = "JAVA_AGENT_KEY";
	
	/** tag in bundle for the server home prompt */
	public static final String GERMONIMO_HOME_PROMPT_KEY = "prompt.geronimohome";
	/** tag in bundle for the admin username prompt */
	public static final String ADMIN_USER_PROMPT_KEY = "prompt.adminuser";
	/** tag in bundle for the admin password prompt */
	public static final String ADMIN_PASSWORD_PROMPT_KEY = "prompt.adminpassword";
	/** tag in bundle for the JDK home prompt */
	public static final String JDK_HOME_PROMPT_KEY = "prompt.jdkhome";
	
    /** server startup classpath arguments */
    public static final ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] {
            new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true), //prepended classpath entries
            new ParameterizedArgument(new StringBuilder(File.separator).append("lib").append(File.separator).append("tools.jar").toString(), JDK_HOME_KEY, 1, true), //tool.jar          
            new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true), //optional classpath entries         
    };
    /** server startup VM arguments */
    public static final ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
    		new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0),           
            new ParameterizedArgument("-Dorg.apache.geronimo.base.dir=", GERONIMO_HOME_KEY, 0, true),
            new ParameterizedArgument("-javaagent:" ,JAVA_AGENT_KEY, 0),
            new ParameterizedArgument("-Djava.io.tmpdir=", GERONIMO_TEMPDIR_KEY, 0, true),
            new ParameterizedArgument("-Djava.ext.dirs=", EXT_DIRS_KEY, 0, false),
            new ParameterizedArgument("-Djava.endorsed.dirs=", ENDORSED_DIRS_KEY, 0, false),
            new ParameterizedArgument(null, "OPT_JVM_PROPS", 0),
            new ParameterizedArgument(null, "OPT_JVM_ARGS", 0),            
    };   
    /** server startup arguments */
    public static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument(new StringBuilder(File.separator).append("bin").append(File.separator).append("server.jar").toString(), GERONIMO_HOME_KEY, 1, true),
            new ParameterizedArgument("--long", null, 0, false),
            new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0),
    };
    /** application deployment arguments */
    public static final ParameterizedArgument[] DEPLOY_PROGRAM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument(new StringBuilder(File.separator).append("bin").append(File.separator).append("deployer.jar").toString(), GERONIMO_HOME_KEY, 1, true),
            new ParameterizedArgument("--user", null, 0),
            new ParameterizedArgument(null, ADMIN_USER_KEY, 1),
            new ParameterizedArgument("--password", null, 0),
            new ParameterizedArgument(null, ADMIN_PASSWORD_KEY, 1),
            new ParameterizedArgument("deploy", null, 0),            
            new ParameterizedArgument("placeholder-for-jar-name", null, 0),
    };
    /** application undeployment arguments */
    public static final ParameterizedArgument[] UNDEPLOY_PROGRAM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument(new StringBuilder(File.separator).append("bin").append(File.separator).append("deployer.jar").toString(), GERONIMO_HOME_KEY, 1, true),
            new ParameterizedArgument("--user", null, 0),
            new ParameterizedArgument(null, ADMIN_USER_KEY, 1),
            new ParameterizedArgument("--password", null, 0),
            new ParameterizedArgument(null, ADMIN_PASSWORD_KEY, 1),
            new ParameterizedArgument("undeploy", null, 0),            
            new ParameterizedArgument("placeholder-for-jar-name", null, 0),
}; 
    /**
     * The working directory is the Geronimo home plus "/bin", for example "/opt/geronimo" gives
     * "/opt/geronimo/bin". Geronimo2Manager returns it for every mode. LIBRARY_PATH,
     * JAVA_AGENT_KEY, EXT_DIRS and ENDORSED_DIRS used above are only filled in by
     * Geronimo2.getValidationMessage.
     */
    public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(new StringBuilder(File.separator).append("bin").toString(), GERONIMO_HOME_KEY, 1);
    
    /** server shutdown classpath arguments */
    public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;
    /**
     * These are the same objects as the startup ones, not copies. Changing the startup classpath
     * or directory also changes shutdown, including the tools.jar and optional entries.
     */
    public static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
    /** server shutdown arguments */
    public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument(new StringBuilder(File.separator).append("bin").append(File.separator).append("shutdown.jar").toString(), GERONIMO_HOME_KEY, 1, true),
            new ParameterizedArgument(" --user ", ADMIN_USER_KEY, 0),
            new ParameterizedArgument(" --password ", ADMIN_PASSWORD_KEY, 0),
            new ParameterizedArgument(null, "OPT_PROGRAM_ARGS", 0),
    };
}
