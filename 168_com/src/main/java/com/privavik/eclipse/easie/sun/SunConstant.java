/*
 * Constants shared by the Sun server launcher: the name of its message bundle, the main class of
 * its start and stop commands, the preference keys its settings are kept under, and the message
 * keys of the prompts shown when a setting is missing.
 */
package com.privavik.eclipse.easie.sun;

import com.privavik.eclipse.easie.core.EASIEConstant;

public interface SunConstant extends EASIEConstant
{

	//-------------------------------------------------------------------------
	// Public Constants
	
	//------------------
	// The file name for resource bundle properties.
	public static final String PROPERTY_FILENAME_ROOT =	"com.privavik.eclipse.easie.sun.configuration";
	
	/**
	 * Start and stop name the same main class, so a manager's two launches differ by their
	 * arguments and not by their class.
	 */
	public static final String STARTUP_CLASS = "com.sun.enterprise.server.PEMain";
	public static final String SHUTDOWN_CLASS = "com.sun.enterprise.server.PEMain";
	
	//-----------------------------------------------------------------------------
	// Preference-store-Key Constants
	public static final String SUN_HOME_KEY	= 				"SUN_HOME";
	public static final String SUN_CONFIG_KEY = 			"SUN_CONFIG";
	public static final String SUN_DOMAIN_KEY = 				"SUN_DOMAIN";
	public static final String SUN_SERVER_NAME_KEY = 			"SUN_SERVER_NAME";
	public static final String SUN_DOMAIN_NAME_KEY = 			"SUN_DOMAIN_NAME"; 
	/**
	 * ENDORSED_DIRS, JDK_HOME and EXT_DIRS are not entered by the user; the plug-in derives them
	 * and writes them to its store when its configuration check passes.
	 */
	public static final String ENDORSED_DIRS_KEY = 				"ENDORSED_DIRS";
	public static final String JDK_HOME_KEY = 					"JDK_HOME";
	public static final String SECURITY_POLICY_KEY = 			"SECURITY_POLICY";
	public static final String LOGIN_CONFIG_KEY = 			"LOGIN_CONFIG";
	public static final String CONSOLE_APP_BASE_KEY = 			"CONSOLE_APPBASE";
	public static final String KEYSTORE_KEY = 				"KEYSTORE";
	public static final String TRUSTSTORE_KEY = 				"TRUST_STORE";
	public static final String EXT_DIRS_KEY = 				"EXT_DIRS";

	//--------------------
	// Prompt-Keys
    public static final String SUN_HOME_PROMPT_KEY =         "prompt.sunhome";
    /**
     * Message keys for the prompt that the configuration check returns when the matching setting
     * is empty or, for the three path settings, not a directory; a message missing from the
     * bundles falls back to the key text itself.
     */
    public static final String SUN_CONFIG_PROMPT_KEY =         "prompt.sunconfig";
    public static final String SUN_DOMAIN_PROMPT_KEY =         "prompt.sundomain";
    public static final String SUN_SERVER_NAME_PROMPT_KEY =         "prompt.sunservername";
    public static final String SUN_DOMAIN_NAME_PROMPT_KEY =         "prompt.sundomainname";

 }
