/*
 * Names shared by the Resin plugin: the resource bundle root, preference keys, bundle keys for
 * prompts and family-page text, and the argument templates that ResinManager resolves into a
 * launch command.
 */
package com.privavik.eclipse.easie.resin;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;

/**
 * Constants used across the Resin launcher plugin.
 */
public interface ResinConstant extends EASIEConstant {

	public static final String PROPERTY_FILENAME_ROOT					= "com.privavik.eclipse.easie.resin.configuration";

	/**
	 * Preference key for the Resin install directory. isConfigured checks it, and it fills the
	 * -Dresin.home argument and the working directory.
	 */
	public static final String RESIN_HOME_KEY					= "RESIN_HOME";
	public static final String RESIN_CONFIG_KEY					= "RESIN_CONFIG";
	public static final String JDK_HOME_KEY						= "JDK_HOME";


	public static final String RESIN_HOME_PROMPT_KEY					= "prompt.resinhome";
	public static final String RESIN_CONFIG_PROMPT_KEY					= "prompt.resinconfig";

	public static final String RESIN_FAMILY_PAGE_LABEL					= "family.page.label";
	public static final String RESIN_FAMILY_PAGE_TEXT					= "family.page.text";
	public static final String RESIN_FAMILY_LINK_RESIN2					= "family.link.resin2";
	public static final String RESIN_FAMILY_LINK_RESIN3					= "family.link.resin3";
	public static final String RESIN_FAMILY_LINK_RESIN4					= "family.link.resin4";

	/**
	 * The java.library.path value comes from the LIBRARY_PATH preference, which the plugin writes
	 * on each passing configuration check.
	 */
	public static final ParameterizedArgument[] STARTUP_VM_ARGS	= new ParameterizedArgument[] {
		new ParameterizedArgument( "-Dresin.home=", RESIN_HOME_KEY, 0, true ),
		new ParameterizedArgument( "-Djava.library.path=", "LIBRARY_PATH", 0 ),
		new ParameterizedArgument( null, "OPT_VM_ARGS", 0 )
	};

	/**
	 * -conf is followed by the RESIN_CONFIG value as a separate argument.
	 */
	public static final ParameterizedArgument[] STARTUP_PROGRAM_ARGS	= new ParameterizedArgument[] {
		new ParameterizedArgument( "-conf", null, 0 ),
		new ParameterizedArgument( null, RESIN_CONFIG_KEY, 1, true ),
		new ParameterizedArgument( null, "OPT_PROGRAM_ARGS", 0 )
	};
	
	public static final ParameterizedArgument STARTUP_DIRECTORY_ARG = new ParameterizedArgument( null, RESIN_HOME_KEY, 1, true );	

	/**
	 * Shutdown uses the same object, so both resolve RESIN_HOME.
	 */
	public static final ParameterizedArgument SHUTDOWN_DIRECTORY_ARG = STARTUP_DIRECTORY_ARG;	

}
