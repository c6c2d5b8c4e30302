/*
 * Binds the inherited Jonas launcher classpath preference page to the Jonas3 plugin: getPlugin
 * returns its static instance, and initPreferenceStore uses that plugin's preference store.
 */
package com.privavik.eclipse.easie.jonas3.preference;

import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;
import com.privavik.eclipse.easie.jonas.preference.JonasLauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jonas3.Jonas3LauncherPlugin;

public class Jonas3LauncherClasspathPreferencePage extends JonasLauncherClasspathPreferencePage 
{
	protected void initPreferenceStore() 
	{
		setPreferenceStore(getPlugin().getPreferenceStore());
	}
	
	protected JonasLauncherPlugin getPlugin()
	{
		return Jonas3LauncherPlugin.getInstance();
	}
}
