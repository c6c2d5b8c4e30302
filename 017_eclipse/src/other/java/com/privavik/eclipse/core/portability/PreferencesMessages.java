package com.privavik.eclipse.core.portability;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages for the preference pages.
 */
public final class PreferencesMessages extends NLS {

	private static final String BUNDLE_NAME = "com.privavik.eclipse.core.portability.PreferencesMessages";//$NON-NLS-1$
	
	private PreferencesMessages() {
		// Do not instantiate
	}
	
	public static String UserLibraryPreferencePage_operation;
	public static String UserLibraryPreferencePage_operation_error;
	public static String UserLibraryPreferencePage_config_error_title;
	public static String UserLibraryPreferencePage_config_error_message;
		

	static {
		// Assigns each field the bundle value under its own name, so fields must stay public,
		// static and non-final.
		NLS.initializeMessages(BUNDLE_NAME, PreferencesMessages.class);
	}

}
