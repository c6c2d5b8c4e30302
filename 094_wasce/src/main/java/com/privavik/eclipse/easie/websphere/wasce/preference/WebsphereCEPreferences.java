/*
 * Preference accessor for the WebSphere CE server, reading the installation directory from the
 * "WASCE_HOME" key.
 */
package com.privavik.eclipse.easie.websphere.wasce.preference;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.preference.ServerPreferences;

import org.eclipse.jface.preference.IPreferenceStore;

public class WebsphereCEPreferences extends ServerPreferences {
	public WebsphereCEPreferences(IAppServer server,
			IPreferenceStore preferenceStore) {
		super(server, preferenceStore, false); 
	}

	public String getServerInstallationDirectory() {
		// Passes the stored value through Util.flipPathSeparatorsForward before returning it.
		return Util.flipPathSeparatorsForward(getString("WASCE_HOME"));
	}



}
