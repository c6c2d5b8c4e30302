/*
 * Points the inherited Jonas classpath preference page at Jonas4LauncherPlugin, so its preference
 * store and getPlugin both come from that plugin's single instance.
 */
package com.privavik.eclipse.easie.jonas4.preference;

import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;
import com.privavik.eclipse.easie.jonas.preference.JonasLauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jonas4.Jonas4LauncherPlugin;

public class Jonas4LauncherClasspathPreferencePage extends
		JonasLauncherClasspathPreferencePage {
	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	protected JonasLauncherPlugin getPlugin() {
		return Jonas4LauncherPlugin.getInstance();
	}

}
