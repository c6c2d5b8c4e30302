/*
 * Launch-mode preference page for WebSphere CE; the base page asks getServer for the server whose
 * modes it edits.
 */
package com.privavik.eclipse.easie.websphere.wasce.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.preference.LauncherModesPreferencePage;
import com.privavik.eclipse.easie.websphere.wasce.WebsphereCE;

/**
 * Preference page providing configuration for the WebSphere CE launch modes.
 */
public class WebsphereLauncherModesPreferencePage extends LauncherModesPreferencePage {

	public WebsphereLauncherModesPreferencePage() {
		super();
	}

	/**
	 * Looks the server up in the EASIECore registry by WebsphereCE's id, rather than returning
	 * WebsphereCE.getDefault() directly.
	 */
	protected IAppServer getServer() {
		return EASIECore.getDefault().getServer(
				WebsphereCE.getDefault().getId());
	}

}
