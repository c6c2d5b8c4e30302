/*
 * Supplies the Resin 2 details to the shared Resin launch logic: the HTTP server class to start
 * and the startup classpath arguments.
 */
package com.privavik.eclipse.easie.resin2;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.resin.ResinLauncherPlugin;
import com.privavik.eclipse.easie.resin.ResinManager;

public class Resin2Manager extends ResinManager {

	public Resin2Manager(ResinLauncherPlugin thePlugin) {
		super(thePlugin);
	}

	protected String getStartupClassname() {
		return "com.caucho.server.http.HttpServer";
	}
	

	/**
	 * Expands the STARTUP_CLASSPATH entry against the owning plugin's preference store.
	 */
	protected String[] getStartupClasspathArgs() {
		return ParameterizedArgument.convertToStringArray(Resin2Constant.STARTUP_CLASSPATH, getPlugin().getPreferenceStore());
	}

	
}
