/*
 * Ties the inherited JRun launch-modes preference page to the JRun4 plugin's preference store, and
 * to the core server whose id matches the default JRun4 instance.
 */
package com.privavik.eclipse.easie.jrun4.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jrun.JRunLauncherPlugin;
import com.privavik.eclipse.easie.jrun.preference.JRunLauncherModesPreferencePage;
import com.privavik.eclipse.easie.jrun4.JRun4;
import com.privavik.eclipse.easie.jrun4.JRun4LauncherPlugin;

public class JRun4LauncherModesPreferencePage extends
		JRunLauncherModesPreferencePage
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
		// JRun4LauncherPlugin.startup calls JRun4.getDefault so that this default exists; its id
		// is then used to ask EASIECore for the matching server.
		return EASIECore.getDefault().getServer(JRun4.getDefault().getId());
	}
}
