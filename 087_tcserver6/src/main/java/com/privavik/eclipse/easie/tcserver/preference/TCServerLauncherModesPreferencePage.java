package com.privavik.eclipse.easie.tcserver.preference;

import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherModesPreferencePage;

/**
 * Launch mode page of a tc Server version: Tomcat's run/debug choice.
 */
public abstract class TCServerLauncherModesPreferencePage extends TomcatLauncherModesPreferencePage {
}
