/*
 * Identifiers for run configurations that mirror backend runs: the launch configuration type,
 * looked up from the launch manager when the interface is initialized, and the attribute keys for
 * the backend run id and name.
 */
package com.privavik.eclipse.codetogether.idetoide.run;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;

public interface IRunConfigurationConstants {
    public static final ILaunchConfigurationType CONFIG_TYPE = DebugPlugin
            .getDefault()
            .getLaunchManager()
            .getLaunchConfigurationType(
                    "com.privavik.eclipse.codetogether.idetoide.runConfiguration");

    public static final String ATTR_RUN_ID = "run.id";
    public static final String ATTR_RUN_NAME = "run.name";

}
