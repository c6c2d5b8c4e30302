/*
 * Declares the preference keys and the argument templates that a launch manager turns into startup
 * and shutdown commands. Each ParameterizedArgument combines fixed text with a preference key.
 * Through these templates, the values that Websphere4's validation writes (EXTERNAL_DIRS,
 * STARTUP_CORBA, SHUTDOWN_CORBA and LIBRARY_PATH) reach the VM arguments.
 */
package com.privavik.eclipse.easie.websphere4;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.websphere.WebsphereConstant;

public interface Websphere4Constant extends WebsphereConstant {
    
    /**
     * This is the base name of the resource bundle that the launcher plugin loads in its
     * constructor.
     */
    public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.websphere4.configuration"; //$NON-NLS-1$
    
    public static final String STARTUP_CORBA_KEY = "STARTUP_CORBA"; //$NON-NLS-1$
    public static final String SHUTDOWN_CORBA_KEY = "SHUTDOWN_CORBA"; //$NON-NLS-1$
    
    /**
     * The user's PREPEND_CLASSPATH1 entries come first and the OPT_CLASSPATH1 entries last, around
     * the properties directory and bootstrap jar under WEBSPHERE_HOME.
     */
    public static final ParameterizedArgument[] STARTUP_CLASSPATH = {
        new ParameterizedArgument( null, "PREPEND_CLASSPATH1", 
                1, true ),
        new ParameterizedArgument( "/properties", "WEBSPHERE_HOME", 
                1, true),
        new ParameterizedArgument( "/lib/bootstrap.jar", "WEBSPHERE_HOME",
                1, true),
        new ParameterizedArgument( null, "OPT_CLASSPATH1", 
                1, true )
    };
    
    /**
     * Reads EXTERNAL_DIRS, STARTUP_CORBA and LIBRARY_PATH, which Websphere4.getValidationMessage
     * writes; the user's JVM properties and arguments follow the fixed -D settings.
     */
    public static final ParameterizedArgument[] STARTUP_VM_ARGS = {
        new ParameterizedArgument("-Dws.output.encoding=", "OUTPUT_ENCODING", 0 ), 
        new ParameterizedArgument("-Dserver.root=", "WEBSPHERE_HOME", 0, true ),
        new ParameterizedArgument("-Dws.ext.debug=", "DEBUG", 0 ),
        new ParameterizedArgument("-Dws.ext.dirs=", "EXTERNAL_DIRS", 0 ),
        new ParameterizedArgument("-Dcom.ibm.CORBA.ConfigURL=", Websphere4Constant.STARTUP_CORBA_KEY, 0 ),
        new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0 ),
        new ParameterizedArgument( null, "OPT_JVM_PROPS", 0 ),
        new ParameterizedArgument( null, "OPT_JVM_ARGS", 0 )
    };
    
    /**
     * -configFile must stay directly before the CONFIGURATION entry that supplies its file.
     */
    public static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS = {
        new ParameterizedArgument("com.ibm.ws.runtime.StandardServer", null, 0),
        new ParameterizedArgument( null, "OPT_PROGRAM_ARGS", 0),
        new ParameterizedArgument("-configFile", null, 0),
        new ParameterizedArgument( null, "CONFIGURATION", 1, true )
    };
    
    public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = 
    new ParameterizedArgument( "/bin", "WEBSPHERE_HOME",
            1, true );
    
    /**
     * Uses the same two WEBSPHERE_HOME entries as startup, without the user prepend and optional
     * classpath keys.
     */
    public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = {
        new ParameterizedArgument( "/properties", "WEBSPHERE_HOME",
                1, true),
        new ParameterizedArgument( "/lib/bootstrap.jar", "WEBSPHERE_HOME",
                1, true),
    };

    /**
     * Like the startup set, but the CORBA URL points at the client props, and the library path and
     * user JVM options are left out.
     */
    public static final ParameterizedArgument[] SHUTDOWN_VM_ARGS = { 
        new ParameterizedArgument("-Dws.output.encoding=", "OUTPUT_ENCODING", 0 ), 
        new ParameterizedArgument("-Dserver.root=", "WEBSPHERE_HOME", 0, true ),
        new ParameterizedArgument("-Dws.ext.debug=", "DEBUG", 0 ),
        new ParameterizedArgument("-Dws.ext.dirs=", "EXTERNAL_DIRS", 0 ) ,
        new ParameterizedArgument("-Dcom.ibm.CORBA.ConfigURL=", Websphere4Constant.SHUTDOWN_CORBA_KEY, 0 ) ,
    };
    
    /**
     * -configurationFile and -stopServer each come before the entry that holds their value, so
     * this order must be kept.
     */
    public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = {
        new ParameterizedArgument("com.ibm.ejs.sm.util.debug.DrAdmin", null, 0),
        new ParameterizedArgument("-configurationFile", null, 0),
        new ParameterizedArgument( null, "CONFIGURATION", 1, true ),
        new ParameterizedArgument("-stopServer", null, 0),
        new ParameterizedArgument( null, "SHUTDOWN_ARGS", 1 )
    };
    
    /**
     * This is an alias of the same object, so shutdown also runs from WEBSPHERE_HOME/bin.
     */
    public static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;
}
