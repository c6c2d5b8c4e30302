package com.privavik.eclipse.easie.tcserver;

import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;

/**
 * Base of the tc Server launcher plug-ins: a Tomcat launcher (the prompts of Tomcat's pages, its
 * settings migration); a version adds its own texts and registers its server on start-up.
 */
public class TCServerLauncherPlugin extends TomcatLauncherPlugin {

	public TCServerLauncherPlugin() {
		super();
	}
}
