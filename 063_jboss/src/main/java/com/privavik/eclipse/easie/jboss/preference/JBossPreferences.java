/*
 * Server preferences for JBoss that reuse the shared ServerPreferences store logic and take the
 * installation directory from the JBOSS_HOME key.
 */
package com.privavik.eclipse.easie.jboss.preference;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.preference.ServerPreferences;

import org.eclipse.jface.preference.IPreferenceStore;

public class JBossPreferences extends ServerPreferences {

    public JBossPreferences(IAppServer server, IPreferenceStore preferenceStore) {
        super(server, preferenceStore, false);
    }

    /**
     * Reads the value saved by the launcher page's JBOSS_HOME editor and passes it through
     * Util.flipPathSeparatorsForward before returning it.
     */
    public String getServerInstallationDirectory() {
        return Util.flipPathSeparatorsForward(getString("JBOSS_HOME"));
    }
}
