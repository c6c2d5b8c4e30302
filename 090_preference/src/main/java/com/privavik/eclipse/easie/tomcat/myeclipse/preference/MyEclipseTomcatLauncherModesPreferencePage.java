/*
 * Modes preference page for the MyEclipse Tomcat launcher, reusing the Tomcat modes page.
 * initPreferenceStore goes through getPlugin, so store and plugin come from one singleton.
 * getServer looks up the EASIE server registered under MyEclipseTomcat's id.
 */
package com.privavik.eclipse.easie.tomcat.myeclipse.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.myeclipse.MyEclipseTomcat;
import com.privavik.eclipse.easie.tomcat.myeclipse.MyEclipseTomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherModesPreferencePage;

public class MyEclipseTomcatLauncherModesPreferencePage extends
		TomcatLauncherModesPreferencePage {

	@Override
	protected void initPreferenceStore() {
		setPreferenceStore(getPlugin().getPreferenceStore());
	}

	@Override
	protected TomcatLauncherPlugin getPlugin() {
		return MyEclipseTomcatLauncherPlugin.getInstance();
	}

	@Override
	protected IAppServer getServer() {
		return EASIECore.getDefault().getServer(
				MyEclipseTomcat.getDefault().getId());
	}

}
