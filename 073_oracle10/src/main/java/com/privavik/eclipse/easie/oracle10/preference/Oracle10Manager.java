/*
 * OracleManager variant that only changes the shutdown arguments. Oracle10 creates a new one for
 * each start, stop or launch-configuration request.
 */
package com.privavik.eclipse.easie.oracle10.preference;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;
import com.privavik.eclipse.easie.oracle.OracleManager;
import com.privavik.eclipse.easie.oracle10.Oracle10Constant;

public class Oracle10Manager extends OracleManager {
	
	public Oracle10Manager(OracleLauncherPlugin thePlugin) {
		super(thePlugin);
	}

	protected String[] getShutdownProgramArgs() {
        // The arguments are built from Oracle10Constant.SHUTDOWN_PROGRAM_ARGS together with the
        // plugin's preference store on every call.
        return ParameterizedArgument.convertToStringArray(Oracle10Constant.SHUTDOWN_PROGRAM_ARGS, getPlugin().getPreferenceStore());
	}
}
