/*
 * Carries the localized title and message for an error raised while opening the search result
 * view. NLS loads both into the static fields from BUNDLE_NAME when the class is first touched.
 */
package com.privavik.eclipse.core.portability;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages.
 */
public final class SearchMessages extends NLS {

	private static final String BUNDLE_NAME= "com.privavik.eclipse.core.portability.SearchMessages";//$NON-NLS-1$

	private SearchMessages() {
		// Do not instantiate
	}

	public static String Search_Error_openResultView_title;
	public static String Search_Error_openResultView_message;

	static {
		// initialize resource bundle
		Class loadedClass= SearchMessages.messagesClass;
		if(loadedClass == null) {
			try {
				loadedClass= Class.forName("com.privavik.eclipse.core.portability.SearchMessages");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			messagesClass= loadedClass;
		}
		// Field names double as bundle keys here, so both must match.
		NLS.initializeMessages(BUNDLE_NAME, loadedClass);
	}
	static Class messagesClass;
}
