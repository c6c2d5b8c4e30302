package com.privavik.eclipse.easie.core;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;

/**
 * The "server" of deployments to a location the user chooses (the export wizards' archives): it
 * is always configured and enabled, has no process to start or stop, and takes every module.
 */
public class CustomDeploymentServer implements IAppServer {

    public static final String ID = "com.privavik.eclipse.easie.core.customDeployment"; //$NON-NLS-1$

    private static CustomDeploymentServer defaultInstance;

    /** The one instance, registered with the server registry when first asked for. */
    public static synchronized CustomDeploymentServer getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new CustomDeploymentServer();
            EASIECore.getDefault().registerServer(defaultInstance);
        }
        return defaultInstance;
    }

    public String getId() {
        return ID;
    }

    public String getName() {
        return "Custom Location"; //$NON-NLS-1$
    }

    public String getTypeName() {
        return getName();
    }

    public PrivavikPlugin getLauncherPlugin() {
        return EASIEPlugin.getDefault();
    }

    public void start() {
    }

    public void start(boolean isDebug) {
    }

    public void shutdown() {
    }

    public boolean isRunning() {
        return false;
    }

    public boolean isConfigured() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public void validateConfiguration() {
    }

    public String getValidationMessage() {
        return null;
    }

    public String getPreferenceRoot() {
        return null;
    }

    /** The deployment goes to the location itself. */
    public String getRelativePackagedDeploymentLocation() {
        return ""; //$NON-NLS-1$
    }

    public boolean isSupportedModel(int theModel) {
        return true;
    }

    public boolean useSuffixOnExplodedDirs() {
        return true;
    }

    public String getExplodedRootContextDirName() {
        return null;
    }

    public String javaClassnameNameForJspPath(String theJspPath) {
        return theJspPath;
    }

    public boolean isProducedBy(String theJavaFilename) {
        return false;
    }

    public String jspPathForJavaClassname(String theJavaClassName) {
        return theJavaClassName;
    }

    public Image getSmallImage() {
        return null;
    }

    public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
        throw new PrivavikCoreException(getName() + " has no process to launch."); //$NON-NLS-1$
    }
}
