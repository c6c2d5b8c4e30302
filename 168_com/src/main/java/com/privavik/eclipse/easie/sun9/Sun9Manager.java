/*
 * Supplies SunManager's launch settings by reading Sun91Constant keys from the plugin's preference
 * store. The startup directory comes back as one parameter string, while the VM, classpath and
 * program arguments are turned into string arrays by ParameterizedArgument.convertToStringArray.
 */
package com.privavik.eclipse.easie.sun9;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;
import com.privavik.eclipse.easie.sun.SunManager;
import com.privavik.eclipse.easie.sun91.Sun91Constant;

/**
 * Builds launch settings from the Sun 9 keys (080's Sun91Constant) in the plugin's preference store. Each getter
 * reads the store on every call, so later preference edits take effect on the next launch.
 */
public class Sun9Manager extends SunManager {
    
    public Sun9Manager(SunLauncherPlugin thePlugin){
        super(thePlugin);
    }
    
    /**
     * Unlike the other getters, returns a single string rather than an array.
     */
    protected String getStartupDirectory() {
        return Sun91Constant.STARTUP_DIRECTORY_ARG.getParameterString(getPlugin()
                .getPreferenceStore());
    }

    /**
     * Startup and shutdown each read their own key for VM, classpath and program arguments, so the
     * two phases can be configured independently.
     */
    protected String[] getStartupVMArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun91Constant.STARTUP_VM_ARGS, getPlugin().getPreferenceStore());
    }

    protected String[] getShutdownVMArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun91Constant.SHUTDOWN_VM_ARGS, getPlugin()
                        .getPreferenceStore());
    }

    protected String[] getStartupClasspathArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun91Constant.STARTUP_CLASSPATH, getPlugin().getPreferenceStore());
    }

    protected String[] getShutdownClasspathArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun91Constant.SHUTDOWN_CLASSPATH, getPlugin()
                        .getPreferenceStore());
    }

    protected String[] getStartupProgramArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun91Constant.STARTUP_PROGRAM_ARGS, getPlugin()
                        .getPreferenceStore());
    }

    protected String[] getShutdownProgramArgs() {
        return ParameterizedArgument.convertToStringArray(
                Sun91Constant.SHUTDOWN_PROGRAM_ARGS, getPlugin()
                        .getPreferenceStore());
    }


}
