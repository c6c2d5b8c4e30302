/*
 * Holds the preference keys, resource-bundle keys and launch argument descriptors used by the Sun
 * Webserver plug-in. The launcher plug-in loads its message bundle from PROPERTY_FILENAME_ROOT.
 * The server class reads the home and config directories from the preference store under the two
 * SUN_WS keys, and returns the matching prompt message when either one is empty or not an existing
 * directory.
 */
package com.privavik.eclipse.easie.sunwebserver;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.sun.SunConstant;

/**
 * A collection of constants used by the Sun Webserver plug-in.
 */
public interface SunWebserverConstant extends SunConstant {
	public static final String PROPERTY_FILENAME_ROOT = "com.privavik.eclipse.easie.sunwebserver.messages";

	public static final String SUN_WS_HOME_KEY = "SUN_WS_HOME";

	/**
	 * The same string appears literally as the name in STARTUP_DIRECTORY_ARG, so the two must be
	 * changed together to stay equal.
	 */
	public static final String SUN_WS_CONFIG_KEY = "SUN_WS_CONFIG";

	public static final String SUN_WS_HOME_PROMPT_KEY = "prompt.sunwebserverhome";

	public static final String SUN_WS_CONFIG_PROMPT_KEY = "prompt.sunwebserverconfig";

	public static final String SUN_WS_FAMILY_PAGE_LABEL = "family.page.label";

	public static final String SUN_WS_FAMILY_PAGE_TEXT = "family.page.text";

	public static final String SUN_WS_FAMILY_LINK_SUN_WS7 = "family.link.sunwebserver7";

	public static final String STARTUP_CLASS = "";

	public static final String SHUTDOWN_CLASS = "";

	public static final ParameterizedArgument STARTUP_CLASSPATH[] = new ParameterizedArgument[] { new ParameterizedArgument(
			null, "OPT_CLASSPATH1",
			1,
			Boolean.TRUE.booleanValue()) };

	public static final ParameterizedArgument STARTUP_VM_ARGS[] = new ParameterizedArgument[] {
			new ParameterizedArgument(null, "OPT_JVM_PROPS",
					0),
			new ParameterizedArgument(null, "OPT_JVM_ARGS",
					0) };

	public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument(
			"/bin", "SUN_WS_CONFIG",
			1,
			Boolean.TRUE.booleanValue());

	/**
	 * Shutdown reuses the very same array objects as startup, so changing an element of one
	 * changes the other too.
	 */
	public static final ParameterizedArgument SHUTDOWN_CLASSPATH[] = SunWebserverConstant.STARTUP_CLASSPATH;

	public static final ParameterizedArgument SHUTDOWN_VM_ARGS[] = SunWebserverConstant.STARTUP_VM_ARGS;

	public static final ParameterizedArgument STARTUP_PROGRAM_ARGS[] = new ParameterizedArgument[] { new ParameterizedArgument(
			"", null,
			0) };

	public static final ParameterizedArgument SHUTDOWN_PROGRAM_ARGS[] = new ParameterizedArgument[] { new ParameterizedArgument(
			"", null,
			0) };

	public static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = SunWebserverConstant.STARTUP_DIRECTORY_ARG;

}
