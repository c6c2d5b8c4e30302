package com.privavik.eclipse.easie.websphere.wasce.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.websphere.wasce.WebsphereCE;

/**
 * Preference page providing configuration for the WebSphere CE launcher classpath.
 */
public class WebsphereLauncherClasspathPreferencePage extends
		LauncherClasspathPreferencePage {

	/**
	 * Binds the shared classpath page to the WebsphereCE default instance.
	 */
	protected IAppServer getServer() {
		return WebsphereCE.getDefault();
	}

}
