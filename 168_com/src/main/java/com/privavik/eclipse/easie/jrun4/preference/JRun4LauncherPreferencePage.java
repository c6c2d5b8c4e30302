/*
 * Ties the inherited general JRun preference page to the JRun4 plugin's preference store, and to
 * the core server whose id matches the default JRun4 instance.
 */
package com.privavik.eclipse.easie.jrun4.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jrun.JRunLauncherPlugin;
import com.privavik.eclipse.easie.jrun.preference.JRunLauncherPreferencePage;
import com.privavik.eclipse.easie.jrun4.JRun4;
import com.privavik.eclipse.easie.jrun4.JRun4LauncherPlugin;

public class JRun4LauncherPreferencePage extends JRunLauncherPreferencePage
{
	protected void initPreferenceStore()
	{
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	protected JRunLauncherPlugin getPlugin()
	{
		return JRun4LauncherPlugin.getInstance();
	}

	protected IAppServer getServer() {
		// The id is read again on each call rather than kept in a field, so the result follows
		// whatever EASIECore holds for that id at the time.
		return EASIECore.getDefault().getServer(
				JRun4.getDefault().getId());
	}
}
