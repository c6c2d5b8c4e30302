/*
 * Holds the keys and argument templates for the Resin launcher. The strings name preference-store
 * and resource-bundle entries. ResinManager expands the ParameterizedArgument arrays against the
 * plugin's preference store into JVM arguments, program arguments and the working directory.
 */
package com.privavik.eclipse.easie.resin;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

public interface ResinConstant extends EASIEConstant {
    public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.resin.configuration";

    public static final String RESIN_HOME_KEY = "RESIN_HOME";

    public static final String RESIN_CONFIG_KEY = "RESIN_CONFIG";

    public static final String JDK_HOME_KEY = "JDK_HOME";

    public static final String RESIN_HOME_PROMPT_KEY = "prompt.resinhome";

    public static final String RESIN_CONFIG_PROMPT_KEY = "prompt.resinconfig";

    /**
     * The LIBRARY_PATH entry reads the value that ResinLauncherPlugin.buildJavaLibraryPath stores
     * during the configuration check.
     */
    public static final ParameterizedArgument[] STARTUP_VM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument("-Dresin.home=", RESIN_HOME_KEY,
                    0, true),
            new ParameterizedArgument("-Djava.library.path=",
                    "LIBRARY_PATH", 0),
            new ParameterizedArgument(null, "OPT_VM_ARGS",
                    0) };

    /**
     * The literal -conf flag has no key; the RESIN_CONFIG value follows it as a separate entry.
     */
    public static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS = new ParameterizedArgument[] {
            new ParameterizedArgument("-conf", null,
                    0),
            new ParameterizedArgument(null, RESIN_CONFIG_KEY,
                    1), new ParameterizedArgument(null,
                    "OPT_PROGRAM_ARGS", 0) };

    public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(
                    null, RESIN_HOME_KEY, 1, true);

    /**
     * Same object as STARTUP_DIRECTORY_ARG, so start and shutdown both resolve their directory
     * from RESIN_HOME.
     */
    public static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;

}
