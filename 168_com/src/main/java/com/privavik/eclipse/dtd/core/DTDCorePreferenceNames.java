/*
 * Defines the keys for DTD indentation preferences and the tab and space values stored under the
 * indentation-character key.
 */
package com.privavik.eclipse.dtd.core;

@SuppressWarnings("javadoc")
public class DTDCorePreferenceNames {

	private DTDCorePreferenceNames() {
		// prevent creation
	}

	public static final String INDENTATION_SIZE = "indentationSize";
	public static final String INDENTATION_CHAR = "indentationChar";
	
	public static final String TAB = "tab";
	public static final String SPACE = "space";
	
}
