package com.privavik.eclipse.easie.core;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.PrivavikCoreException;

import org.eclipse.debug.core.ILaunch;

/**
 * A server that launches itself (its start methods run its own manager, then call these): the
 * base keeps the registry's record of the server's running launch, and places deployments under
 * the installation directory.
 */
public abstract class AppServer implements IAppServer {

    private int serverState;

    /** The server's installation directory, forward slashes. */
    public abstract String getInstallationDirectoryPathString();

    /** The home of the JDK the server runs on, forward slashes. */
    public abstract String getJDKPathString() throws Exception;

    public String getTypeName() {
        return getName();
    }

    /** Called after the subclass launched the server: nothing more to launch. */
    public void start() throws PrivavikCoreException {
    }

    /** Records the launch that the subclass just started under this server's id. */
    public void start(boolean isDebug) throws PrivavikCoreException {
        ILaunch launch = JavaVMUtility.getLaunchByServerId(getId());
        if (launch != null) {
            EASIECore.getDefault().getServerLaunchMap().put(this, launch);
        }
    }

    /** Called after the subclass stopped the server. */
    public void shutdown() {
        EASIECore.getDefault().getServerLaunchMap().remove(this);
    }

    /** Records where a self-launching server is in its start (0 starting, 1 started) or stop (2 stopping, 3 stopped). */
    protected void setServerState(int theState) {
        serverState = theState;
    }

    public boolean isRunning() {
        return EASIECore.getDefault().isRunning(this);
    }

    /** The text a list of servers shows for the server: its name, else its id. */
    public static String getServerLabel(IAppServer theServer) {
        String name = theServer.getName();
        return name == null || name.trim().length() == 0 ? theServer.getId() : name;
    }

    public String getBaseDeploymentLocation() {
        String home = getInstallationDirectoryPathString();
        if (home == null || home.trim().length() == 0) {
            return null;
        }
        String relative = getRelativePackagedDeploymentLocation();
        return relative == null ? home : home + "/" + relative; //$NON-NLS-1$
    }

    /** Where a packaged module of the given project type goes. */
    public String getPackagedDeploymentLocation(int theProjectType) {
        return getBaseDeploymentLocation();
    }

    /** Where an exploded module of the given project type goes: where a packaged one goes. */
    public String getExplodedDeploymentLocation(int theProjectType) {
        return getPackagedDeploymentLocation(theProjectType);
    }
}
