/*
 * Ties the shared Oracle launch-modes page to the Oracle 10 plugin's store and to the server
 * registered under Oracle10's default id.
 */
package com.privavik.eclipse.easie.oracle10.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;
import com.privavik.eclipse.easie.oracle.preference.OracleLauncherModesPreferencePage;
import com.privavik.eclipse.easie.oracle10.Oracle10;
import com.privavik.eclipse.easie.oracle10.Oracle10LauncherPlugin;

public class Oracle10LauncherModesPreferencePage extends OracleLauncherModesPreferencePage {

	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}
	
	protected OracleLauncherPlugin getPlugin() {
		return Oracle10LauncherPlugin.getInstance();
	}
	
	protected IAppServer getServer() {
	    // Oracle10.getDefault() creates and registers the shared server on first use, before
	    // EASIECore is asked for it by id.
	    return EASIECore.getDefault().getServer(Oracle10.getDefault().getId());
	}
}
