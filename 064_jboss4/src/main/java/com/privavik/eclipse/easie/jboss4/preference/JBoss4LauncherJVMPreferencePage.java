/*
 * Reuses the JBoss JVM preference page for JBoss 4 by returning the singleton server, created and
 * registered on first access.
 */
package com.privavik.eclipse.easie.jboss4.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jboss.preference.JBossLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.jboss4.JBoss4;

/**
 * Preference page for JBoss 4 App Server's JVM
 */
public class JBoss4LauncherJVMPreferencePage
        extends JBossLauncherJVMPreferencePage {

    protected IAppServer getServer() {
        return JBoss4.getDefault();
    }
}
