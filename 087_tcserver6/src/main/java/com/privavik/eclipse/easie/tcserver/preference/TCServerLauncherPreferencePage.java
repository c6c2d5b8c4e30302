package com.privavik.eclipse.easie.tcserver.preference;

import com.privavik.eclipse.easie.tcserver.TCServerLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherPreferencePage;

/**
 * Main launcher page of a tc Server version: Tomcat's page (home, base and temp directories) with
 * the texts of the version's tc Server launcher.
 */
public abstract class TCServerLauncherPreferencePage extends TomcatLauncherPreferencePage {

	protected abstract TCServerLauncherPlugin getPlugin();
}
