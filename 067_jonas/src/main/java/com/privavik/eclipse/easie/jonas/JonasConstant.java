/*
 * Holds the preference keys, message keys and argument templates used to launch and stop a Jonas
 * server. The preference keys name values in the plugin's store. The prompt keys name
 * resource-bundle messages that JonasLauncherPlugin.isConfigured returns. The
 * ParameterizedArgument arrays each pair fixed text with a preference key, either of which may be
 * null, and JonasManager turns them into string arrays against the store. Shutdown shares the
 * startup classpath, VM arguments and directory argument by reference and differs only in its
 * program arguments. STARTUP_CLASS and SHUTDOWN_CLASS name the same bootstrap class.
 */
package com.privavik.eclipse.easie.jonas;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

/**
 * Constants for Jonas
 */
public interface JonasConstant extends EASIEConstant {

    /** name of properties file */
    public static String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.jonas.configuration";

    /* ==========================================================
     * 
     * Constants that do not change across versions
     * 
     * ========================================================== */

    /** Java class that bootstraps the Jonas StartUp process */
    public final static String STARTUP_CLASS = "org.objectweb.jonas.server.Bootstrap";

    /** Java class that bootstraps the Jonas ShutDown process */
    public final static String SHUTDOWN_CLASS = "org.objectweb.jonas.server.Bootstrap";

    /**
     * The user sets JONAS_HOME, JONAS_BASE, SECURITY_POLICY and JAAS_CONFIG. JONAS_LIB_KEY is used
     * as it stands. JDK_HOME and ENDORSED_DIR are written by JonasLauncherPlugin.isConfigured
     * rather than entered by the user.
     */
    public final static String JONAS_HOME_KEY = "JONAS_HOME";
    public final static String JONAS_BASE_KEY = "JONAS_BASE";
    public final static String SECURITY_POLICY_KEY = "SECURITY_POLICY";
    public final static String JAAS_CONFIG_KEY = "JAAS_CONFIG";
    public final static String JONAS_LIB_KEY = "JONAS_LIB_KEY";
    public final static String JDK_HOME_KEY = "JDK_HOME";
    public final static String ENDORSED_DIR_KEY = "ENDORSED_DIR";

    /**
     * Resource-bundle keys, not preference keys; if a message is missing, getResourceString
     * returns the key text itself.
     */
    public final static String JONAS_HOME_PROMPT_KEY = "prompt.jonashome";
    public final static String JONAS_BASE_PROMPT_KEY = "prompt.jonasbase";
    public final static String SECURITY_POLICY_PROMPT_KEY = "prompt.securitypolicy";
    public final static String JAAS_CONFIG_PROMPT_KEY = "prompt.jaasconfig";

    public final static String JONAS_FAMILY_PAGE_LABEL = "family.page.label";

    public final static String JONAS_FAMILY_PAGE_TEXT = "family.page.text";

    public final static String JONAS_FAMILY_LINK_JONAS3 = "family.link.jonas3";

    public final static String JONAS_FAMILY_LINK_JONAS4 = "family.link.jonas4";

    public final static String JONAS_FAMILY_LINK_JONAS5 = "family.link.jonas5";

    /**
     * The tools.jar entry reads JDK_HOME, which only a successful isConfigured writes, so this
     * classpath needs that check to have run first.
     */
    public static final ParameterizedArgument[] STARTUP_CLASSPATH = new ParameterizedArgument[] {
            new ParameterizedArgument(null, "PREPEND_CLASSPATH1",
                    1, true),
            new ParameterizedArgument("/lib/common/ow_jonas_bootstrap.jar",
                    "JONAS_HOME", 1, true),
            new ParameterizedArgument("/conf", "JONAS_HOME",
                    1, true),
            new ParameterizedArgument("/lib/tools.jar", "JDK_HOME",
                    1, true),
            new ParameterizedArgument(null, "OPT_CLASSPATH1",
                    1, true), };

    /**
     * LIBRARY_PATH and ENDORSED_DIR are derived values that exist only after isConfigured
     * succeeds. The last three entries use the three-argument constructor, unlike the entries
     * above them.
     */
    public static final ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument("-Dinstall.root=", "JONAS_HOME",
                    0, true),
            new ParameterizedArgument("-Djonas.base=", "JONAS_BASE",
                    0, true),
            new ParameterizedArgument("-DJONAS_ROOT=", "JONAS_HOME",
                    0, true),
            new ParameterizedArgument("-DJONAS_LIB=", JONAS_LIB_KEY,
                    0, true),
            new ParameterizedArgument("-Djonas.classpath=", null,
                    0, true),
            new ParameterizedArgument("-Djonas.default.classloader=true",
                    null, 0, true),
            new ParameterizedArgument(
                    "-Djavax.rmi.CORBA.PortableRemoteObjectClass=org.objectweb.carol.rmi.multi.MultiPRODelegate",
                    null, 0, true),
            new ParameterizedArgument(
                    "-Djava.naming.factory.initial=org.objectweb.carol.jndi.spi.MultiOrbInitialContextFactory",
                    null, 0, true),
            new ParameterizedArgument(
                    "-Djava.rmi.server.RMIClassLoaderSpi=org.objectweb.jonas.server.RemoteClassLoaderSpi",
                    null, 0, true),
            new ParameterizedArgument("-Djava.security.policy=",
                    "SECURITY_POLICY", 0, true),
            new ParameterizedArgument("-Djava.security.auth.login.config=",
                    "JAAS_CONFIG", 0, true),
            new ParameterizedArgument("-Djava.library.path=", "LIBRARY_PATH",
                    0),
            new ParameterizedArgument("-Djava.endorsed.dirs=",
                    ENDORSED_DIR_KEY, 0),
            new ParameterizedArgument(null, "OPT_VM_ARGS",
                    0), };

    /**
     * The bootstrap class receives the server class as its first program argument, followed by any
     * "OPT_PROGRAM_ARGS" value.
     */
    public final static ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument("org.objectweb.jonas.server.Server", null,
                    0),
            new ParameterizedArgument(null, "OPT_PROGRAM_ARGS",
                    0),

    };

    /**
     * Working directory for the launched VM, taken from the JONAS_HOME preference.
     */
    public final static ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(
            null, JONAS_HOME_KEY, 1, true);

    /**
     * This is the same array instance, so a change to either array changes both the start and the
     * stop command.
     */
    public static final ParameterizedArgument[] SHUTDOWN_CLASSPATH = STARTUP_CLASSPATH;

    public static final ParameterizedArgument[] SHUTDOWN_VM_ARGS = STARTUP_VM_ARGS;

    /**
     * Shutdown runs the same bootstrap class with JonasAdmin and "-s" instead of the server class.
     */
    public final static ParameterizedArgument[] SHUTDOWN_PROGRAM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument("org.objectweb.jonas.adm.JonasAdmin",
                    null, 0),
            new ParameterizedArgument("-s", null, 0), };

    /**
     * An alias for the same object; JonasManager.stopJonas reads STARTUP_DIRECTORY_ARG directly,
     * which is the same value.
     */
    public final static ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;

}
