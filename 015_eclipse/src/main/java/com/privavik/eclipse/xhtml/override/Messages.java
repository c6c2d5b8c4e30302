/*
 * Holds localized strings for the override rule descriptions. When the class loads, NLS fills each
 * public static field from the bundle entry with the same name.
 */
package com.privavik.eclipse.xhtml.override;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.xhtml.override.messages"; //$NON-NLS-1$
	public static String OverridesFactory_0;
	public static String OverridesFactory_1;
	public static String OverridesFactory_10;
	public static String OverridesFactory_11;
	public static String OverridesFactory_2;
	public static String OverridesFactory_3;
	public static String OverridesFactory_4;
	public static String OverridesFactory_5;
	public static String OverridesFactory_6;
	public static String OverridesFactory_7;
	public static String OverridesFactory_8;
	public static String OverridesFactory_9;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
