/*
 * Ties the inherited JRun classpath preference page to the JRun4 plugin and that plugin's
 * preference store.
 */
package com.privavik.eclipse.easie.jrun4.preference;

import com.privavik.eclipse.easie.jrun.JRunLauncherPlugin;
import com.privavik.eclipse.easie.jrun.preference.JRunLauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jrun4.JRun4LauncherPlugin;

public class JRun4LauncherClasspathPreferencePage extends	JRunLauncherClasspathPreferencePage
{
	
	protected void initPreferenceStore()
	{
		// This goes through getPlugin, so the store comes from whichever plugin that override
		// returns.
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	protected JRunLauncherPlugin getPlugin()
	{
		return JRun4LauncherPlugin.getInstance();
	}
}
