/*
 * Fills static string fields from the messages bundle at class initialization.
 */
package com.privavik.eclipse.easie.tomcat7;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.easie.tomcat7.messages"; //$NON-NLS-1$

	/**
	 * NLS sets this from the bundle key of the same name.
	 */
	public static String Tomcat7LauncherPlugin_ERROR_VM_VERSION;

	static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}
