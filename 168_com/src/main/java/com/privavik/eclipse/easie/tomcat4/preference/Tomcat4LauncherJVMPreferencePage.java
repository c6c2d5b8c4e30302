/*
 * JVM preference page tied to the Tomcat 4 plugin. Both getPlugin and the preference store resolve
 * through the plugin's static instance, so its settings live in that plugin's store.
 */
package com.privavik.eclipse.easie.tomcat4.preference;

import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.tomcat4.Tomcat4LauncherPlugin;

/**
 * Tomcat 4 JVM preferences page
 * 
 */
public class Tomcat4LauncherJVMPreferencePage extends TomcatLauncherJVMPreferencePage {

	public TomcatLauncherPlugin getPlugin() {
		return Tomcat4LauncherPlugin.getInstance();
	}

	protected void initPreferenceStore() {
		setPreferenceStore(Tomcat4LauncherPlugin.getInstance().getPreferenceStore());
	}

}
