/*
 * Supplies the Resin 4 main class and resolves the Resin4Constant templates against this plugin's
 * preference store, giving the classpath and JVM argument arrays that ResinManager uses.
 */
package com.privavik.eclipse.easie.resin4;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.resin.ResinLauncherPlugin;
import com.privavik.eclipse.easie.resin.ResinManager;

public class Resin4Manager extends ResinManager {
	public Resin4Manager(ResinLauncherPlugin thePlugin) {
		super( thePlugin );
	}
	protected String getStartupClassname() {
		return Resin4Constant.STARTUP_CLASS;
	}
	
	protected String[] getStartupClasspathArgs() {
		// Values are read fresh from the preference store on each call, so changes made in the
		// preference pages show up at the next launch.
		return ParameterizedArgument.convertToStringArray( Resin4Constant.STARTUP_CLASSPATH, getPlugin().getPreferenceStore() );
	}
		
	protected String[] getStartupVMArgs() {
		return ParameterizedArgument.convertToStringArray( Resin4Constant.STARTUP_VM_ARGS, getPlugin().getPreferenceStore() );
	}
}
