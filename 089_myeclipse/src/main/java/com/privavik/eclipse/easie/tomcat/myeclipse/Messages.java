/*
 * Holds the localized strings for the embedded Tomcat reset dialogs, preference page and launcher
 * messages. When the class is first loaded, the static block has NLS fill each public static
 * String field from the messages bundle in this package, matching keys to field names. A renamed
 * field therefore needs the same key in the properties file. The private constructor means the
 * class is used only through its static fields.
 */
package com.privavik.eclipse.easie.tomcat.myeclipse;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized string bundle.
 */
@SuppressWarnings("nls")
public class Messages extends NLS {

	public static String EmbeddedServerUtils_button_cancel;
	public static String EmbeddedServerUtils_button_retry;
	public static String EmbeddedServerUtils_button_skip;
	public static String EmbeddedServerUtils_button_skip_all;

	public static String EmbeddedServerUtils_title_locked_file;

	public static String EmbeddedServerUtils_title_removing_files;

	public static String EmbeddedServerUtils_title_resetting_server;

	public static String EmbeddedServerUtils_title_undeploying_applications;

	public static String EmbeddedServerUtils_warning_locked_file;

	public static String MyEclipseTomcatLauncherPreferencePage_error_invalid_port_number;

	public static String MyEclipseTomcatLauncherPreferencePage_label_port_number;


	public static String Tomcat6LauncherPlugin_ERROR_VM_VERSION;
	public static String Tomcat6LauncherPlugin_LABEL_FIRST_TOMCAT_START;
	public static String Tomcat6LauncherPreferencePage_button_restore_initial_configuration;

	private static final String BUNDLE_NAME = "com.privavik.eclipse.easie.tomcat.myeclipse.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
