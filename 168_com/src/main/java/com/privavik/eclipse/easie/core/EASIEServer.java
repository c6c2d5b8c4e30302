package com.privavik.eclipse.easie.core;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.preference.IServerPreferences;
import com.privavik.eclipse.easie.core.preference.ServerPreferences;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * An application server whose launches a manager builds from the server's preferences: each
 * server type gives its manager (the command lines) and its preferences (where it is installed).
 */
public abstract class EASIEServer implements IAppServer {

    private IAppServerManager manager;
    private IServerPreferences preferences;
    private Image smallImage;

    /** The manager that builds this server's start and stop commands. */
    protected abstract IAppServerManager createAppServerManager();

    /** This server's view of its launcher plug-in's preference store. */
    protected IServerPreferences createServerPreferences() {
        return new ServerPreferences(this, getLauncherPlugin().getPreferenceStore(), false);
    }

    public IAppServerManager getAppServerManager() {
        if (manager == null) {
            manager = createAppServerManager();
        }
        return manager;
    }

    public IServerPreferences getServerPreferences() {
        if (preferences == null) {
            preferences = createServerPreferences();
        }
        return preferences;
    }

    /** The plug-in whose preference store holds this server's launch settings. */
    public abstract PrivavikPlugin getLauncherPlugin();

    public String getTypeName() {
        return getName();
    }

    public void start() throws PrivavikCoreException {
        start(getServerPreferences().getBoolean(EASIEConstant.START_IS_DEBUG_KEY));
    }

    /** Validates the configuration first: validation also writes the derived launch settings. */
    public void start(boolean isDebug) throws PrivavikCoreException {
        validateConfiguration();
        try {
            getAppServerManager().start(isDebug);
        } catch (Exception e) {
            throw new PrivavikCoreException(e);
        }
    }

    public void shutdown() {
        try {
            validateConfiguration();
            getAppServerManager().stop();
        } catch (Exception e) {
            getLauncherPlugin().log("Error stopping " + getName() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            MessageDialog.openError(null, "Error stopping " + getName(), e.getMessage()); //$NON-NLS-1$
        }
    }

    public boolean isRunning() {
        return EASIECore.getDefault().isRunning(this);
    }

    public boolean isConfigured() {
        return getValidationMessage() == null;
    }

    public boolean isEnabled() {
        return getServerPreferences().getBoolean(EASIEConstant.SERVER_ENABLEMENT_KEY);
    }

    public void validateConfiguration() throws PrivavikCoreException {
        String message = getValidationMessage();
        if (message != null) {
            throw new PrivavikCoreException(message);
        }
    }

    /** The launcher plug-in's check (by default, that the chosen JDK is installed). */
    public String getValidationMessage() {
        PrivavikPlugin plugin = getLauncherPlugin();
        return plugin instanceof EASIEPlugin ? ((EASIEPlugin) plugin).isConfigured()
                : EASIEPlugin.checkJDK(getServerPreferences());
    }

    /** Whether the server can run on the VM: its launcher plug-in's check. */
    public boolean isValidVM(IVMInstall theVMInstall) {
        PrivavikPlugin plugin = getLauncherPlugin();
        return plugin instanceof EASIEPlugin ? ((EASIEPlugin) plugin).isValidVM(theVMInstall)
                : theVMInstall.getInstallLocation() != null && theVMInstall.getInstallLocation().exists();
    }

    public String getBaseDeploymentLocation() {
        String home = getServerPreferences().getServerInstallationDirectory();
        String relative = getRelativePackagedDeploymentLocation();
        if (home == null || home.trim().length() == 0) {
            return null;
        }
        return relative == null ? home : home + "/" + relative; //$NON-NLS-1$
    }

    /** Where an exploded module of the given project type goes: the base deployment location. */
    public String getExplodedDeploymentLocation(int theProjectType) {
        return getBaseDeploymentLocation();
    }

    /** The server's icon; none by default. */
    public URL getImageURL() throws MalformedURLException {
        return null;
    }

    /** The server's icon, made once from {@link #getImageURL()}; <code>null</code> without one. */
    public Image getSmallImage() {
        if (smallImage == null) {
            try {
                URL url = getImageURL();
                smallImage = url == null ? null : ImageDescriptor.createFromURL(url).createImage(false);
            } catch (MalformedURLException e) {
                getLauncherPlugin().log("Error initializing the server image.", e); //$NON-NLS-1$
            }
        }
        return smallImage;
    }

    public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
        validateConfiguration();
        try {
            return getAppServerManager().createLaunchConfiguration(
                    getServerPreferences().getBoolean(EASIEConstant.START_IS_DEBUG_KEY));
        } catch (Exception e) {
            throw new PrivavikCoreException(e);
        }
    }
}
