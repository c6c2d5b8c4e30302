/*
 * Classpath preference page for launching tc Server 6; getServer ties the inherited page to the
 * shared TCServer6 instance, creating it if needed.
 */
package com.privavik.eclipse.easie.tcserver6.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.tcserver6.TCServer6;

public class TCServer6LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

	protected IAppServer getServer() {
		return TCServer6.getDefault();
	}
}
