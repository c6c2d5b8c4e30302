/*
 * Tomcat server preferences backed by the given store; the installation directory is the
 * TOMCAT_HOME value after Util flips its path separators forward.
 */
package com.privavik.eclipse.easie.tomcat.preference;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.preference.ServerPreferences;

import org.eclipse.jface.preference.IPreferenceStore;

public class TomcatPreferences extends ServerPreferences {
	
	public TomcatPreferences(IAppServer server, IPreferenceStore prefs) {
		super(server, prefs, false);
	}
	
	public String getServerInstallationDirectory() {
		return Util.flipPathSeparatorsForward(getString("TOMCAT_HOME"));
	}
}
