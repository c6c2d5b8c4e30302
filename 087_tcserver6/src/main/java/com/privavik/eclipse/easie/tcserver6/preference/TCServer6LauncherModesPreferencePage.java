/*
 * Launch-modes preference page for tc Server 6, binding the inherited tc Server page to the shared
 * TCServer6 instance.
 */
package com.privavik.eclipse.easie.tcserver6.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tcserver.preference.TCServerLauncherModesPreferencePage;
import com.privavik.eclipse.easie.tcserver6.TCServer6;

public class TCServer6LauncherModesPreferencePage extends
		TCServerLauncherModesPreferencePage {

	protected IAppServer getServer() {
		return TCServer6.getDefault();
	}
}
