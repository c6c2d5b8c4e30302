/*
 * Launches and stops a Resin JVM through JavaVMUtility, with subclasses supplying the main class
 * and the classpath. startResin and createLaunchConfiguration assemble the same pieces: VM
 * arguments, program arguments and the working directory expanded from the ResinConstant
 * templates, plus the VM install named by the JDK preference. Each call rereads the preference
 * store, so a changed setting takes effect at the next start. A launch is tagged with the server
 * id, which stop uses to find and terminate it.
 */
package com.privavik.eclipse.easie.resin;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEConstant;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;

public abstract class ResinManager {
    private ResinLauncherPlugin plugin;

    public ResinManager(ResinLauncherPlugin thePlugin) {
        this.plugin = thePlugin;
    }

    public void start(String theServerId, boolean isDebugModel) throws CoreException {
        // The launch is handed to showInDebugger as soon as it starts.
        JavaVMUtility.showInDebugger(startResin(theServerId, isDebugModel));
    }

    protected ResinLauncherPlugin getPlugin() {
        return this.plugin;
    }

    public void stop(String theServerId) throws CoreException {
        // Finds the launch by the same server id that startResin passed to execute, and ends it
        // with the shared shutdown message.
        JavaVMUtility.terminate(JavaVMUtility
                .getLaunchByServerId(theServerId),
                EASIEConstant.SHUTDOWN_SERVER_MESSAGE);
    }

    protected Launch startResin(String theServerId, boolean isDebugModel) throws CoreException {
        IPreferenceStore prefStore = getPlugin().getPreferenceStore();

        // Debug or normal mode follows isDebugModel, and the server id is attached to the launch
        // for later lookup.
        return JavaVMUtility.execute(getStartupClassname(),
                getStartupClasspathArgs(), getStartupVMArgs(),
                getStartupProgramArgs(), getStartupDirectory(), JavaVMUtility
                .getVMInstall(prefStore
                .getString(getJDKInstallationNameKey())), isDebugModel,
                theServerId, new JSPSourceLocator(), false);
    }

    protected abstract String getStartupClassname();

    protected String getJDKInstallationNameKey() {
        // Subclasses may override this to read the JDK name from a different preference.
        return "JDK_INSTALLATION_NAME";
    }

    protected String getStartupDirectory() {
        return ResinConstant.STARTUP_DIRECTORY_ARG
                .getParameterString(getPlugin().getPreferenceStore());
    }

    protected String[] getStartupVMArgs() {
        return ParameterizedArgument.convertToStringArray(
                ResinConstant.STARTUP_VM_ARGS, getPlugin()
                        .getPreferenceStore());
    }

    protected abstract String[] getStartupClasspathArgs();

    protected String[] getStartupProgramArgs() {
        return ParameterizedArgument.convertToStringArray(
                ResinConstant.STARTUP_PROGRAM_ARGS, getPlugin()
                        .getPreferenceStore());
    }

    public ILaunchConfigurationWorkingCopy createLaunchConfiguration(
            String theServerId, String theServerName, boolean isDebugModel) throws CoreException {
        IPreferenceStore prefStore = getPlugin().getPreferenceStore();

        return JavaVMUtility.createLaunchConfiguration(
                getStartupClassname(), getStartupClasspathArgs(),
                getStartupVMArgs(), getStartupProgramArgs(),
                getStartupDirectory(), JavaVMUtility.getVMInstall(prefStore
                        .getString(getJDKInstallationNameKey())),
                isDebugModel, theServerId, theServerName,
                new JSPSourceLocator());
    }
}
