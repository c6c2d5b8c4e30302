package com.privavik.eclipse.easie.geronimo1;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

import java.io.File;

/**
 * GeronimoConstant contains constant values referenced throughout the code.
 */
public interface GeronimoConstant extends EASIEConstant
{
	// The name of the property file containing server-specific defaults
	public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.geronimo1.configuration";  //$NON-NLS-1$
  
	// Directory and prefences names.
	public static final String DEPLOY_DIR_NAME          = "deploy";				//$NON-NLS-1$

	/**
	 * Preference keys. The ParameterizedArgument tables below read these at launch time, so
	 * changing a value here changes which stored preference ends up on the command line.
	 */
	public static final String GERONIMO_HOME_KEY        = "GERONIMO_HOME";       //$NON-NLS-1$
  /**
   * Supplies -Djava.io.tmpdir for the server process.
   */
  public static final String GERONIMO_TEMPDIR_KEY     = "GERONIMO_TEMPDIR";    //$NON-NLS-1$
	/**
	 * The admin user and password are passed to the deployer and undeployer after --user and
	 * --password.
	 */
	public static final String ADMIN_USER_KEY           = "ADMIN_USER";			    //$NON-NLS-1$
	public static final String ADMIN_PASSWORD_KEY       = "ADMIN_PASSWORD";			//$NON-NLS-1$
	public static final String DEBUG_KEY                = "DEBUG";					    	//$NON-NLS-1$
	/**
	 * Not entered directly: GeronimoLauncherPlugin.isConfigured() fills it from the selected JDK,
	 * and the tools.jar classpath entry depends on it.
	 */
	public static final String JDK_HOME_KEY  		        = "JDK_HOME"; 			      //$NON-NLS-1$
	
	// Keys for relevant items in the configuration properties file
  public static final String GERMONIMO_HOME_PROMPT_KEY  = "prompt.geronimohome";   	  //$NON-NLS-1$
  /**
   * Keys into the resource bundle named by PROPERTY_FILENAME_ROOT, not preference keys. The home
   * prompt text doubles as the error returned when the Geronimo home is not a directory.
   */
  public static final String ADMIN_USER_PROMPT_KEY      = "prompt.adminuser";   	//$NON-NLS-1$
  public static final String ADMIN_PASSWORD_PROMPT_KEY  = "prompt.adminpassword";   //$NON-NLS-1$
  public static final String DEBUG_PROMPT_KEY           = "prompt.debug";   				//$NON-NLS-1$
  public static final String JDK_HOME_PROMPT_KEY  		  = "prompt.jdkhome"; 				//$NON-NLS-1$
  public static final String OPTIONAL_VM_ARGS_PROMPT_KEY = "prompt.optvmargs";
  public static final String OPTIONAL_PROGRAM_ARGS_PROMPT_KEY = "prompt.optprogramargs";
  
  /**
   * The classpath components in this array will be added to the -classpath
   * element of all server startup entries (normal and debug)
   */
  public static final ParameterizedArgument STARTUP_CLASSPATH[] = {
    new ParameterizedArgument (null, "PREPEND_CLASSPATH1", 1, true), //$NON-NLS-1$
    new ParameterizedArgument (File.separator + "lib" + File.separator + "tools.jar", JDK_HOME_KEY, 1, true), //$NON-NLS-1$ //$NON-NLS-2$
    new ParameterizedArgument (null, "OPT_CLASSPATH1", 1, true), //$NON-NLS-1$
  };
  
  /**
   * The vm arguments in this array are standard to all JVM arguments used by this server
   */
  public static final ParameterizedArgument STARTUP_VM_ARGS[] = {
    new ParameterizedArgument ("-Djava.library.path=", "LIBRARY_PATH", 0), //$NON-NLS-1$ //$NON-NLS-2$
    new ParameterizedArgument ("-Dorg.apache.geronimo.base.dir=", GERONIMO_HOME_KEY, 0, true),     //$NON-NLS-1$
    new ParameterizedArgument ("-Djava.io.tmpdir=", GERONIMO_TEMPDIR_KEY, 0, true),    //$NON-NLS-1$
    new ParameterizedArgument (null, "OPT_VM_ARGS", 0), //$NON-NLS-1$
  };
  
  /**
   * The program arguments in this array are standard to all program arguments used by this server
   */
  public static final ParameterizedArgument STARTUP_PROGRAM_ARGS[] = {
    new ParameterizedArgument (File.separator + "bin" + File.separator + 
      "server.jar", GERONIMO_HOME_KEY, 1, true),  //$NON-NLS-1$//$NON-NLS-2$
    new ParameterizedArgument ("--long", null, 0, false), //$NON-NLS-1$
    new ParameterizedArgument (null, "OPT_PROGRAM_ARGS", 0), //$NON-NLS-1$
  };

  /**
   * The program arguments in this array are standard used by all deployers
   */
  public static final ParameterizedArgument DEPLOY_PROGRAM_ARGS[] = {
    new ParameterizedArgument (File.separator + "bin" + File.separator + 
      "deployer.jar", GERONIMO_HOME_KEY, 1, true),  //$NON-NLS-1$//$NON-NLS-2$
    new ParameterizedArgument ("--user", null, 0), //$NON-NLS-1$
    new ParameterizedArgument (null, ADMIN_USER_KEY, 1),  
    new ParameterizedArgument ("--password", null, 0), //$NON-NLS-1$
    new ParameterizedArgument (null, ADMIN_PASSWORD_KEY, 1),  
    new ParameterizedArgument ("deploy", null, 0), //$NON-NLS-1$
    new ParameterizedArgument ("placeholder-for-jar-name", null, 0),  
  };
  
  /**
   * The program arguments in this array are standard used by all undeployers.
   */
  public static final ParameterizedArgument UNDEPLOY_PROGRAM_ARGS[] = {
    new ParameterizedArgument (File.separator + "bin" + File.separator + 
        "deployer.jar", GERONIMO_HOME_KEY, 1, true),  //$NON-NLS-1$//$NON-NLS-2$
    new ParameterizedArgument ("--user", null, 0), //$NON-NLS-1$
    new ParameterizedArgument (null, ADMIN_USER_KEY, 1),  
    new ParameterizedArgument ("--password", null, 0), //$NON-NLS-1$
    new ParameterizedArgument (null, ADMIN_PASSWORD_KEY, 1),  
    new ParameterizedArgument ("undeploy", null, 0), //$NON-NLS-1$
    new ParameterizedArgument ("placeholder-for-jar-name", null, 0),
  };
  
  /**
   * The startup directory argument for calls to the specific server instance - highlighted separately so
   * it can be referenced below
   */
  public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = 
    new ParameterizedArgument (File.separator + "bin", GERONIMO_HOME_KEY, 1); //$NON-NLS-1$
  
  // The shutdown operations reuse the startup settings.
  public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;
  /**
   * Both shutdown constants are the same objects as the startup ones, so editing the startup
   * classpath or directory entries changes shutdown as well.
   */
  public static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
}
