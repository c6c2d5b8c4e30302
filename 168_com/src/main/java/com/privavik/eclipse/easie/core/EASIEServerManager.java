package com.privavik.eclipse.easie.core;

import com.privavik.eclipse.core.JavaVMUIUtility;
import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.core.ui.console.IConsoleColorProviderFactory;
import com.privavik.eclipse.easie.core.preference.ServerPreferences;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Builds a server's start and stop commands (main class, classpath, JVM and program arguments,
 * working directory) from the argument tables of its subclass against the server's preferences,
 * and runs them on the JDK that the preferences name.
 */
public abstract class EASIEServerManager implements IAppServerManager {

    protected static final ParameterizedArgument[] EMPTY_ARGS = new ParameterizedArgument[0];

    private final IAppServer server;

    public EASIEServerManager(IAppServer theServer) {
        server = theServer;
    }

    protected IAppServer getServer() {
        return server;
    }

    /** The main class to run, or "-jar" when the first program argument names the jar. */
    protected abstract String getClassName(IAppServerManager.Mode theMode);

    protected abstract ParameterizedArgument[] getClasspathArgs(IAppServerManager.Mode theMode);

    protected abstract ParameterizedArgument[] getVMArgs(IAppServerManager.Mode theMode);

    protected abstract ParameterizedArgument[] getProgramArgs(IAppServerManager.Mode theMode);

    protected abstract ParameterizedArgument getDirectory(IAppServerManager.Mode theMode);

    protected ISourceLocator getSourceLocator() throws CoreException {
        return null;
    }

    protected IPreferenceStore getPreferences() {
        return server instanceof EASIEServer ? ((EASIEServer) server).getServerPreferences()
                : server.getLauncherPlugin().getPreferenceStore();
    }

    public ILaunch start(boolean isDebug) throws CoreException {
        ILaunch launch = execute(IAppServerManager.Mode.STARTUP, isDebug);
        if (launch != null) {
            EASIECore.getDefault().getServerLaunchMap().put(server, launch);
            JavaVMUtility.showInDebugger(launch);
        }
        return launch;
    }

    /**
     * Runs the shutdown command when the server has one; else, or when it cannot run, ends the
     * server's own launch.
     */
    public void stop() throws CoreException {
        ILaunch running = EASIECore.getDefault().getServerLaunchMap().remove(server);
        ILaunch shutdown = getClassName(IAppServerManager.Mode.SHUTDOWN) == null ? null
                : execute(IAppServerManager.Mode.SHUTDOWN, false);
        if (shutdown != null) {
            JavaVMUtility.showInDebugger(shutdown);
        } else {
            JavaVMUtility.terminate(running != null ? running : JavaVMUtility.getLaunchByServerId(server.getId()),
                    EASIEConstant.SHUTDOWN_SERVER_MESSAGE);
        }
    }

    public ILaunchConfigurationWorkingCopy createLaunchConfiguration(boolean isDebug) throws CoreException {
        IPreferenceStore prefs = getPreferences();
        IAppServerManager.Mode mode = IAppServerManager.Mode.STARTUP;
        return JavaVMUtility.createLaunchConfiguration(getClassName(mode), toStrings(getClasspathArgs(mode)),
                toStrings(getVMArgs(mode)), toStrings(getProgramArgs(mode)), directory(mode),
                JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefs)), isDebug,
                server.getId(), server.getName(), getSourceLocator());
    }

    private ILaunch execute(IAppServerManager.Mode theMode, boolean isDebug) throws CoreException {
        IPreferenceStore prefs = getPreferences();
        IConsoleColorProviderFactory colors = prefs instanceof ServerPreferences
                ? ((ServerPreferences) prefs).getConsoleColorProviderFactory() : null;
        if (colors != null) {
            return JavaVMUIUtility.execute(getClassName(theMode), toStrings(getClasspathArgs(theMode)),
                    toStrings(getVMArgs(theMode)), toStrings(getProgramArgs(theMode)), directory(theMode),
                    JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefs)), isDebug,
                    server.getId(), server.getName(), getSourceLocator(), theMode == IAppServerManager.Mode.SHUTDOWN,
                    null, colors);
        }
        return JavaVMUtility.execute(getClassName(theMode), toStrings(getClasspathArgs(theMode)),
                toStrings(getVMArgs(theMode)), toStrings(getProgramArgs(theMode)), directory(theMode),
                JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefs)), isDebug,
                server.getId(), getSourceLocator(), theMode == IAppServerManager.Mode.SHUTDOWN);
    }

    private String directory(IAppServerManager.Mode theMode) {
        ParameterizedArgument directory = getDirectory(theMode);
        return directory == null ? null : directory.getParameterString(getPreferences());
    }

    private String[] toStrings(ParameterizedArgument[] theArgs) {
        return theArgs == null ? null : ParameterizedArgument.convertToStringArray(theArgs, getPreferences());
    }
}
