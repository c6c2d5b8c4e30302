/*
 * Holds localized UI strings: the static initializer has NLS fill each public static String field
 * from the bundle named by BUNDLE_NAME, matching bundle keys to field names.
 */
package com.privavik.eclipse.webclipse.devsearch.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	public static final String BUNDLE_NAME = "com.privavik.eclipse.webclipse.devsearch.ui.messages_locale"; //$NON-NLS-1$

	private Messages() {
	}

	static {
		// Runs once when the class loads, so the fields are filled before any code reads them;
		// renaming a field requires renaming its key in the bundle.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String ACCEPTED;
	public static String DESC;
	public static String ASC;
	public static String SORT_ORDER;
	public static String SORT_ON;
	public static String MIN_ANSWERS;
	public static String ENCODING;
	public static String VIEWS;
	public static String TRUE;
	public static String FALSE;
	public static String CLOSED;
	public static String PAGE;
	public static String PAGE_SIZE;
	public static String TODATE;
	public static String FROM_DATE;
	public static String ContextHelpPart_noDescription;
	public static String ContextHelpDialog_showInDynamicHelp;
}
