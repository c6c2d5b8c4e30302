/*
 * Launch-modes preference page for JOnAS 3, reusing the generic JOnAS page with the Jonas3 plugin,
 * its preference store and the registered JOnAS 3 server.
 */
package com.privavik.eclipse.easie.jonas3.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;
import com.privavik.eclipse.easie.jonas.preference.JonasLauncherModesPreferencePage;
import com.privavik.eclipse.easie.jonas3.Jonas3;
import com.privavik.eclipse.easie.jonas3.Jonas3LauncherPlugin;


public class Jonas3LauncherModesPreferencePage extends JonasLauncherModesPreferencePage {


    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());
    }

    protected JonasLauncherPlugin getPlugin() {
        return Jonas3LauncherPlugin.getInstance();
    }

    protected IAppServer getServer() {
      // getDefault registers the server on first use, so this lookup by id then finds it.
      return EASIECore.getDefault().getServer(Jonas3.getDefault().getId());
    }
}
