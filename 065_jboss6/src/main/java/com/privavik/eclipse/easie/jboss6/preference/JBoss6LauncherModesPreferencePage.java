/*
 * Points the inherited JBoss modes preference page at the JBoss 6 plugin and its preference store.
 * getServer looks up the registered server by the default JBoss6 id.
 */
package com.privavik.eclipse.easie.jboss6.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jboss.JBossLauncherPlugin;
import com.privavik.eclipse.easie.jboss.preference.JBossLauncherModesPreferencePage;
import com.privavik.eclipse.easie.jboss6.JBoss6;
import com.privavik.eclipse.easie.jboss6.JBoss6LauncherPlugin;

public class JBoss6LauncherModesPreferencePage extends JBossLauncherModesPreferencePage {

    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());
    }

    protected JBossLauncherPlugin getPlugin() {
        return JBoss6LauncherPlugin.getInstance();
    }

	/**
	 * JBoss6.getDefault also registers the default server if that has not happened yet, so the
	 * lookup by its id finds it.
	 */
	protected IAppServer getServer() {
    	return EASIECore.getDefault().getServer(JBoss6.getDefault().getId());
	}

}
