/*
 * Launch-modes preference page tied to the Tomcat7 singleton; getServer creates and registers it
 * if absent.
 */
package com.privavik.eclipse.easie.tomcat7.preference;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherModesPreferencePage;
import com.privavik.eclipse.easie.tomcat7.Tomcat7;

public class Tomcat7LauncherModesPreferencePage extends
        TomcatLauncherModesPreferencePage {

    protected IAppServer getServer() {
        return Tomcat7.getDefault();
    }
}
