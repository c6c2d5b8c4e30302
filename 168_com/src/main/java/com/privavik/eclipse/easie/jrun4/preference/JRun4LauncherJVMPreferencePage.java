/*
 * Ties the inherited JRun JVM preference page to the JRun4 plugin and that plugin's preference
 * store.
 */
package com.privavik.eclipse.easie.jrun4.preference;

import com.privavik.eclipse.easie.jrun.JRunLauncherPlugin;
import com.privavik.eclipse.easie.jrun.preference.JRunLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.jrun4.JRun4LauncherPlugin;

public class JRun4LauncherJVMPreferencePage extends JRunLauncherJVMPreferencePage
{

	public JRunLauncherPlugin getPlugin()
	{
		// Returns the instance that the JRun4LauncherPlugin constructor stored, which is null if
		// that constructor has not run yet.
		return JRun4LauncherPlugin.getInstance();
	}
	
	protected void initPreferenceStore()
	{
		setPreferenceStore(getPlugin().getPreferenceStore());
	}
}
