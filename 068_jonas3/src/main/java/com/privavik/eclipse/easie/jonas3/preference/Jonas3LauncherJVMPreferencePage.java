/*
 * JVM preference page for JOnAS 3. It reuses the generic JOnAS page and only points it at the
 * Jonas3 plugin and that plugin's preference store.
 */
package com.privavik.eclipse.easie.jonas3.preference;

import com.privavik.eclipse.easie.jonas.JonasLauncherPlugin;
import com.privavik.eclipse.easie.jonas.preference.JonasLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.jonas3.Jonas3LauncherPlugin;

public class Jonas3LauncherJVMPreferencePage extends JonasLauncherJVMPreferencePage {

    public JonasLauncherPlugin getPlugin() {
        return Jonas3LauncherPlugin.getInstance();
    }

    protected void initPreferenceStore() {
        setPreferenceStore(Jonas3LauncherPlugin.getInstance().getPreferenceStore());
    }
}
