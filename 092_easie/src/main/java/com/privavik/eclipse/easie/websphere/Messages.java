/*
 * Loads the upgrade notice strings that the preference pages use. On class load, NLS fills each
 * public static field from the bundle key with the same name.
 */
package com.privavik.eclipse.easie.websphere;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.easie.websphere.messages"; //$NON-NLS-1$
	public static String WebsphereLauncherPreferencePage_Upgrade_Icon_Text;
	public static String WebsphereLauncherPreferencePage_Upgrade_Link_Text;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
