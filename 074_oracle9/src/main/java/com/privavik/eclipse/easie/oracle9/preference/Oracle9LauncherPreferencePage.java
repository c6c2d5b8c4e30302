/*
 * Adapts the shared Oracle launcher preference page to Oracle 9. Its store and plugin come from
 * the Oracle 9 launcher plugin, its server is found in EASIECore by the default Oracle9 id, and it
 * drops the admin username field.
 */
package com.privavik.eclipse.easie.oracle9.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;
import com.privavik.eclipse.easie.oracle.preference.OracleLauncherPreferencePage;
import com.privavik.eclipse.easie.oracle9.Oracle9;
import com.privavik.eclipse.easie.oracle9.Oracle9LauncherPlugin;

public class Oracle9LauncherPreferencePage extends OracleLauncherPreferencePage {
	
	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	protected OracleLauncherPlugin getPlugin() {
		return Oracle9LauncherPlugin.getInstance();
	}
	
	protected IAppServer getServer() {
		// Oracle9.getDefault() registers the server on first use, so looking up its id here finds
		// that registered instance.
		return EASIECore.getDefault().getServer(Oracle9.getDefault().getId());	
	}
	
	protected void addAdminUsernameFieldEditor() {
		return; //does not have adminuser
	}
	
	protected boolean isOracle() {
		return true;
	}

}
