/*
 * Server preferences for JRun, read through the given store with the superclass's flag set to
 * false.
 */
package com.privavik.eclipse.easie.jrun.preference;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.preference.ServerPreferences;

import org.eclipse.jface.preference.IPreferenceStore;

public class JRunPreferences extends ServerPreferences {
	public JRunPreferences(IAppServer server, IPreferenceStore preferenceStore) {
		super(server, preferenceStore, false);
	}

	public String getServerInstallationDirectory() {
		// The JRUN_HOME value is returned with its path separators flipped to forward slashes.
		return Util.flipPathSeparatorsForward(getString("JRUN_HOME"));
	}
}
