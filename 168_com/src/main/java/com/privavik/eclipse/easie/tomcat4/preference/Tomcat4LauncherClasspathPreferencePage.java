/*
 * Classpath preference page tied to the Tomcat 4 plugin. It reads and saves its settings in that
 * plugin's preference store, reached through the plugin's static instance.
 */
package com.privavik.eclipse.easie.tomcat4.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat4.Tomcat4LauncherPlugin;

/**
 * Tomcat 4 classpath preferences page
 * 
 */
public class Tomcat4LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	protected TomcatLauncherPlugin getPlugin() {
		return Tomcat4LauncherPlugin.getInstance();
	}
}
