/*
 * Holds the designer's localized UI strings: the static initializer has NLS load the resource
 * bundle named by BUNDLE_NAME and assign each entry to the public static String field whose name
 * matches its key.
 */
package com.privavik.eclipse.jsf.designer;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.jsf.designer.messages";

	private Messages() {
	}

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * RefreshAction reads these two fields for its label, tooltip and description.
	 */
	public static String RefreshAction_label;
	public static String RefreshAction_tooltip;
	
	public static String SyntaxValidator_ERROR_UNKNOWN_ATTRIBUTE;
	public static String SyntaxValidator_ERROR_UNKNOWN_ELEMENT;

	public static String FaceletsValidator_TITLE_FACELETS_VALIDATOR;
	public static String TITLE_FACELETS_VALIDATOR;
	
	public static String FaceletsValidator_ERROR_MISSING_REQUIRED_PARENT_TAG;
	public static String FaceletsValidator_error_missing_closing_quote;
	public static String FaceletsValidator_error_missing_opening_quote;
	public static String FaceletsValidator_error_missing_closing_bracket_on_expression;
	
}
