package com.privavik.eclipse.easie.jrun;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

/**
 * Constants for launching JRun.
 */
public interface JRunConstant extends EASIEConstant {
    /**
     * The root name of files that contain user-specified values for properties.
     * <p>
     * It is important that this text match the root name of the .properties
     * file loaded by JRunLauncherPlugin.java
     */
    public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.jrun.configuration";

    /**
     * Name of the class to start JRun.
     */
    public static final String STARTUP_CLASS = "jrunx.kernel.JRun";

    /**
     * Name of the class to shutdown JRun.
     */
    public static final String SHUTDOWN_CLASS = "jrunx.kernel.JRun";

    /**
     * Convenience constant to show a path separator for ";" for display to the
     * user.
     */
    public static final String PATH_SEPARATOR = ";";

    /**
     * Name of the JRun Home preference key.
     */
    public static final String JRUN_HOME_KEY = "JRUN_HOME";

    /**
     * Name of the JDK Home preference key.
     */
    public static final String JDK_HOME_KEY = "JDK_HOME";

    /**
     * The key that contains the name of the JRun server instance.
     */
    public static final String SERVER_NAME_KEY = "SERVER_NAME";

    /**
     * The key that contains the server configuration file name the JRun server
     * instance.
     */
    public static final String OPTIONAL_PROGRAM_ARGS_KEY = "CONFIGURATION";

    /**
     * The key to locate the localized label for the JRun launch family page
     * subhead.
     */
    public static final String JRUN_FAMILY_PAGE_LABEL = "family.page.label";

    /**
     * The key to locate the localized txt for the JRun launch family page
     * subhead.
     */
    public static final String JRUN_FAMILY_PAGE_TEXT = "family.page.text";

    /**
     * The key to locate the localized link text for the JRun4 Web Site
     */
    public static final String JRUN_FAMILY_LINK_JRUN4 = "family.link.jrun4";

    /**
     * The property key needed to get the JRun Home directory input label from
     * the property file and to check the validity of that path.
     */
    public static final String JRUN_HOME_PROMPT_KEY = "prompt.jrunhome";

    /**
     * The property key needed to get the server name input label from the
     * property file.
     */
    public static final String SERVER_NAME_PROMPT_KEY = "prompt.servername";

    /**
     * The default JRun class path. This is also used to figure out the
     * shutdown class path.
     */
    public static final ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] {
            new ParameterizedArgument(null, "PREPEND_CLASSPATH1", 1, true),
            new ParameterizedArgument("/lib/tools.jar", JDK_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/jrun.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/java2wsdl.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/jrun-ant-tasks.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/jrunwizard.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/jrunwizard-installer.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/jrun-xdoclet.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/jspc.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/macromedia_drivers.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/migrate.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/oem-xdoclet.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/sniffer.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/webservices.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/wsconfig.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/wsdl2java.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib/xmlscript.jar", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument("/lib", JRUN_HOME_KEY, 1, true),
            new ParameterizedArgument(null, "OPT_CLASSPATH1", 1, true) };

    /**
     * The JRun shutdown class path, the same as the startup class path.
     */
    public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;

    /**
     * The default JRun program arguments to shutdown the server.
     */
    public static final ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument("stop", null, 0),
            new ParameterizedArgument(null, SERVER_NAME_KEY, 1) };

    /**
     * The default JRun VM arguments.
     */
    public static final ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH", 0),
            new ParameterizedArgument("-Dsun.io.useCanonCaches=false", null, 0),
            new ParameterizedArgument("-Djmx.invoke.getters=true", null, 0),
            new ParameterizedArgument(null, "OPT_JVM_PROPS", 0),
            new ParameterizedArgument(null, "OPT_JVM_ARGS", 0) };

    /**
     * The default JRun program arguments.
     */
    public static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument("start", null, 0),
            new ParameterizedArgument(null, SERVER_NAME_KEY, 1) };

    /**
     * The default JRun startup directory.
     */
    public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument("/bin", JRUN_HOME_KEY, 1, true);
}
