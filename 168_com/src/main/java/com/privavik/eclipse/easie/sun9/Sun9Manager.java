package com.privavik.eclipse.easie.sun9;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.SunManager;

/**
 * Builds launch settings from the Sun9Constant keys in the plugin's preference store. Each getter
 * reads the store on every call, so later preference edits take effect on the next launch.
 */
public class Sun9Manager extends SunManager {
    
    public Sun9Manager(SunLauncherPlugin thePlugin){
        super(thePlugin);
    }
    
    protected String getStartupDirectory() {
        return Sun9Constant.STARTUP_DIRECTORY_ARG.getParameterString(getPlugin()
                .getPreferenceStore());
    }

    /**
     * Startup and shutdown read separate keys, so their VM, classpath and program arguments can
     * differ.
     */
    protected String[] getStartupVMArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun9Constant.STARTUP_VM_ARGS, getPlugin().getPreferenceStore());
    }

    protected String[] getShutdownVMArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun9Constant.SHUTDOWN_VM_ARGS, getPlugin()
                        .getPreferenceStore());
    }

    protected String[] getStartupClasspathArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun9Constant.STARTUP_CLASSPATH, getPlugin().getPreferenceStore());
    }

    protected String[] getShutdownClasspathArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun9Constant.SHUTDOWN_CLASSPATH, getPlugin()
                        .getPreferenceStore());
    }

    protected String[] getStartupProgramArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun9Constant.STARTUP_PROGRAM_ARGS, getPlugin()
                        .getPreferenceStore());
    }

    protected String[] getShutdownProgramArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun9Constant.SHUTDOWN_PROGRAM_ARGS, getPlugin()
                        .getPreferenceStore());
    }


}
