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

	/**
	 * These field names are the bundle keys; a new field needs a matching key.
	 */
	public static String Search_Error_openResultView_title;	
	public static String Search_Error_openResultView_message;	

	static {
		NLS.initializeMessages(BUNDLE_NAME, SearchMessages.class);
	}
}
