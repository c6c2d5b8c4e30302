/*
 * Provides the localized texts for a user library preference page operation and its error and
 * configuration-error dialogs. NLS.initializeMessages fills each public static String from the
 * bundle entry with the same name when the class initializes.
 */
package com.privavik.eclipse.core.portability;

import org.eclipse.osgi.util.NLS;

public final class PreferencesMessages extends NLS {

	private static final String BUNDLE_NAME= "com.privavik.eclipse.core.portability.PreferencesMessages";//$NON-NLS-1$

	private PreferencesMessages() {
		// Do not instantiate
	}

	public static String UserLibraryPreferencePage_operation;
	public static String UserLibraryPreferencePage_operation_error;
	public static String UserLibraryPreferencePage_config_error_title;
	public static String UserLibraryPreferencePage_config_error_message;

	static {
		// initialize resource bundle
		Class loadedClass= PreferencesMessages.messagesClass;
		if(loadedClass == null) {
			try {
				loadedClass= Class.forName("com.privavik.eclipse.core.portability.PreferencesMessages");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			messagesClass= loadedClass;
		}
		// Runs only after messagesClass is resolved, since a failed lookup has already thrown, so
		// NLS receives a non-null class here.
		NLS.initializeMessages(BUNDLE_NAME, loadedClass);
	}
	static Class messagesClass;
}
