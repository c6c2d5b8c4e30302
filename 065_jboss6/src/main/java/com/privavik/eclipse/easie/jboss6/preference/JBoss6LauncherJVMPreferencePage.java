/*
 * Points the inherited JBoss JVM preference page at the JBoss 6 launcher plugin. Both getPlugin
 * and initPreferenceStore therefore resolve to that plugin's preference store.
 */
package com.privavik.eclipse.easie.jboss6.preference;

import com.privavik.eclipse.easie.jboss.JBossLauncherPlugin;
import com.privavik.eclipse.easie.jboss.preference.JBossLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.jboss6.JBoss6LauncherPlugin;

public class JBoss6LauncherJVMPreferencePage extends JBossLauncherJVMPreferencePage {

    public JBossLauncherPlugin getPlugin() {
        return JBoss6LauncherPlugin.getInstance();
    }
    
    protected void initPreferenceStore() {
        setPreferenceStore(getPlugin().getPreferenceStore());
    }

}
