package com.privavik.eclipse.easie.websphere.wasce.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.preference.LauncherJVMPreferencePage;
import com.privavik.eclipse.easie.websphere.wasce.WebsphereCE;

/**
 * Preference page providing configuration for the WebSphere CE launcher JVM.
 */
public class WebsphereLauncherJVMPreferencePage extends LauncherJVMPreferencePage {
	
	/**
	 * Binds the shared JVM page to the WebsphereCE default instance.
	 */
	protected IAppServer getServer(){
		return WebsphereCE.getDefault();
	}
}
