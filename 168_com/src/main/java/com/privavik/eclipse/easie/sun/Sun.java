package com.privavik.eclipse.easie.sun;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.AppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.jasper.compiler.JspUtil;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Base server adapter of the Sun application servers (8.1, 9.1, GlassFish). Its launch settings
 * live in the launcher plug-in's preference store (SUN_HOME, SUN_DOMAIN, ...); its SunManager
 * runs the start and stop commands. A server gives its manager either from getManager() or, in the
 * launcher framework's form, from createAppServerManager().
 */
public abstract class Sun extends AppServer {

    private static final String JSP_PACKAGE_PREFIX = "org.apache.jsp"; //$NON-NLS-1$

    private SunLauncherPlugin plugin;
    private SunManager manager;
    private final Map<String, String> javaToJspName = new HashMap<>();
    private Image smallImage;

    protected Sun() {
    }

    protected Sun(SunLauncherPlugin thePlugin) {
        plugin = thePlugin;
    }

    /** The launcher plug-in given to the constructor, else the server's launcher plug-in. */
    protected SunLauncherPlugin getPlugin() {
        return plugin != null ? plugin : (SunLauncherPlugin) getLauncherPlugin();
    }

    protected IPreferenceStore getPrefs() {
        return getPlugin().getPreferenceStore();
    }

    /** The manager, for servers that do not override {@link #getManager()}. */
    protected IAppServerManager createAppServerManager() {
        return null;
    }

    /** The manager that runs this server's commands, made once by createAppServerManager(). */
    protected SunManager getManager() {
        if (manager == null) {
            manager = (SunManager) createAppServerManager();
        }
        return manager;
    }

    public void start() throws PrivavikCoreException {
        start(getPrefs().getBoolean(SunConstant.START_IS_DEBUG_KEY));
        super.start();
    }

    public void start(boolean isDebug) throws PrivavikCoreException {
        try {
            validateConfiguration();
            getManager().start(getId(), isDebug, getName());
            super.start(isDebug);
        } catch (Exception e) {
            throw new PrivavikCoreException(e);
        }
    }

    /** Failures are logged and shown in a dialog, not thrown. */
    public void shutdown() {
        try {
            validateConfiguration();
            getManager().stop(getId(), getName());
            super.shutdown();
        } catch (Exception e) {
            getPlugin().log("Error stopping " + getName() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            MessageDialog.openError(null, getPlugin().getResourceString("Sun_error_stoppingsun"), e.getMessage()); //$NON-NLS-1$
        }
    }

    public boolean isConfigured() {
        return getValidationMessage() == null;
    }

    public boolean isEnabled() {
        return getPrefs().getBoolean(SunConstant.SERVER_ENABLEMENT_KEY);
    }

    /** The plug-in's check also writes the derived settings (JDK_HOME, EXT_DIRS, ...) the launch reads. */
    public void validateConfiguration() throws PrivavikCoreException {
        String message = getPlugin().isConfigured();
        if (message != null) {
            throw new PrivavikCoreException(message);
        }
    }

    public String getValidationMessage() {
        try {
            validateConfiguration();
            return null;
        } catch (PrivavikCoreException e) {
            return e.getMessage();
        }
    }

    public String getInstallationDirectoryPathString() {
        return Util.flipPathSeparatorsForward(getPrefs().getString(SunConstant.SUN_HOME_KEY));
    }

    public String getJDKPathString() throws Exception {
        return Util.flipPathSeparatorsForward(
                Util.getJavaVMLocation(ServerPreferencesUtils.getJDKInstallationName(getPrefs())));
    }

    /** Modules go to the domain's autodeploy directory. */
    public String getRelativePackagedDeploymentLocation() {
        return "autodeploy"; //$NON-NLS-1$
    }

    public String getBaseDeploymentLocation() {
        String domain = getPrefs().getString(SunConstant.SUN_DOMAIN_KEY);
        if (domain == null || domain.trim().length() == 0) {
            return null;
        }
        return Util.flipPathSeparatorsForward(domain) + "/" + getRelativePackagedDeploymentLocation(); //$NON-NLS-1$
    }

    public boolean isSupportedModel(int theModel) {
        return true;
    }

    public boolean useSuffixOnExplodedDirs() {
        return false;
    }

    public String getExplodedRootContextDirName() {
        return null;
    }

    /** The class the JSP compiler generates for theJspPath; the mapping is kept for the way back. */
    public String javaClassnameNameForJspPath(String theJspPath) {
        String jasperName = JSP_PACKAGE_PREFIX + "." + JspUtil.makeJavaPackage(theJspPath); //$NON-NLS-1$
        javaToJspName.put(jasperName, theJspPath);
        return jasperName;
    }

    public boolean isProducedBy(String theJavaFilename) {
        return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
    }

    public String jspPathForJavaClassname(String theJavaClassName) {
        String jspPath = javaToJspName.get(theJavaClassName);
        return jspPath != null ? jspPath : theJavaClassName;
    }

    public URL getImageURL() throws MalformedURLException {
        return new URL(getPlugin().getDescriptor().getInstallURL(), "icons/sun_logo.gif"); //$NON-NLS-1$
    }

    public Image getSmallImage() {
        if (smallImage == null) {
            try {
                URL imageURL = getImageURL();
                smallImage = imageURL != null ? ImageDescriptor.createFromURL(imageURL).createImage() : null;
            } catch (MalformedURLException e) {
                getPlugin().log("Error initializing default image descriptor." + e); //$NON-NLS-1$
            }
        }
        return smallImage;
    }

    public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
        try {
            return getManager().createLaunchConfiguration(getPrefs().getBoolean(SunConstant.START_IS_DEBUG_KEY), getId(),
                    getName(), getLauncherPlugin().getBundle().getSymbolicName(), getClass().getName(),
                    getImageURL().toString(), getBaseDeploymentLocation());
        } catch (Exception e) {
            throw new PrivavikCoreException(e);
        }
    }

    /** The domain's autodeploy directory picks a deployed module up by itself. */
    public void afterDeployment(IPath theDeploymentPath, boolean theIsExplodedFlag, int theProjectType)
            throws PrivavikCoreException {
    }
}
