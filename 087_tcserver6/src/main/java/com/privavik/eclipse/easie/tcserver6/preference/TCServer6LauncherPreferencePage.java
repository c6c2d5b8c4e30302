/*
 * Launcher preference page for tc Server 6. It gives the inherited tc Server page the TCServer6
 * launcher plugin and the shared TCServer6 server.
 */
package com.privavik.eclipse.easie.tcserver6.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tcserver.TCServerLauncherPlugin;
import com.privavik.eclipse.easie.tcserver.preference.TCServerLauncherPreferencePage;
import com.privavik.eclipse.easie.tcserver6.TCServer6;
import com.privavik.eclipse.easie.tcserver6.TCServer6LauncherPlugin;

public class TCServer6LauncherPreferencePage extends
		TCServerLauncherPreferencePage {

	protected TCServerLauncherPlugin getPlugin() {
		return TCServer6LauncherPlugin.getInstance();
	}


	protected IAppServer getServer() {
		return TCServer6.getDefault();
	}
}
