/*
 * Classpath preference page for the Jetty 4 launcher. It binds the shared base page to the Jetty 4
 * plugin through getPlugin, and the page's values live in that plugin's preference store.
 */
package com.privavik.eclipse.easie.jetty4.preference;

import com.privavik.eclipse.easie.jetty.JettyLauncherPlugin;
import com.privavik.eclipse.easie.jetty.preference.JettyLauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jetty4.Jetty4LauncherPlugin;

public class Jetty4LauncherClasspathPreferencePage extends JettyLauncherClasspathPreferencePage  {

	protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());		
	}
	
	protected JettyLauncherPlugin getPlugin() {
        return Jetty4LauncherPlugin.getInstance();
    }
	
}
