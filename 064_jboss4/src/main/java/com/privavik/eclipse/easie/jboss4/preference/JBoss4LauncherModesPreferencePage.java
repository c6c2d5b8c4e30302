/*
 * Points the JBoss launch-modes page at the JBoss 4 singleton server, creating and registering it
 * on first access.
 */
package com.privavik.eclipse.easie.jboss4.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.jboss.preference.JBossLauncherModesPreferencePage;
import com.privavik.eclipse.easie.jboss4.JBoss4;

public class JBoss4LauncherModesPreferencePage
        extends JBossLauncherModesPreferencePage {

    protected IAppServer getServer() {
        return JBoss4.getDefault();
    }
}
