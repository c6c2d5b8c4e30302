/*
 * Describes a Jonas application server to the shared server framework: it reads its settings from
 * the owning plugin's preference store and hands start, stop and launch-configuration work to the
 * manager that a subclass supplies. Start and shutdown both call validateConfiguration first,
 * which turns the plugin's isConfigured message into an exception; isConfigured and
 * getValidationMessage reuse that same check to report a boolean or the message text. Each
 * generated JSP class name is recorded in a map so that jspPathForJavaClassname can later return
 * the JSP path. Either deployment-location getter stores its project type in a field, and
 * getRelativePackagedDeploymentLocation later reads that field, so its result depends on which
 * getter ran before it.
 */
package com.privavik.eclipse.easie.jonas;

import org.apache.jasper.compiler.JspUtil;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.AppServer;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Jonas Server Descriptor
 */
@SuppressWarnings("deprecation")
public abstract class Jonas extends AppServer {

    /**
     * Prefix for JSP-generated class names: javaClassnameNameForJspPath prepends it with a dot,
     * and isProducedBy accepts any name that starts with it.
     */
    private static String JSP_PACKAGE_PREFIX = "org.apache.jsp"; //$NON-NLS-1$
    private JonasLauncherPlugin plugin;
    /**
     * Maps generated class names to JSP paths. Only javaClassnameNameForJspPath fills it, so a
     * reverse lookup works only for paths that went through this instance.
     */
    private HashMap javaToJspName;
    private IPreferenceStore prefs;
    private Image smallImage;
    /**
     * Stays -1 until a deployment-location getter runs; -1 falls to the default case and gives
     * "apps/autoload".
     */
    private int theJ2EEProjectType = -1;

    /**
     * Each call to start, shutdown or createLaunchConfiguration fetches the manager through this
     * method.
     */
    protected abstract JonasManager getJonasManager();

    public Jonas(JonasLauncherPlugin thePlugin) {
        plugin = thePlugin;
        prefs = thePlugin.getPreferenceStore();
        javaToJspName = new HashMap();
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#start()
     */
    public void start() throws PrivavikCoreException {
        // The debug flag comes from the "START_IS_DEBUG" preference; super.start() runs only if
        // start(boolean) returns without throwing.
        start(prefs.getBoolean("START_IS_DEBUG")); //$NON-NLS-1$
        super.start();
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#start(boolean)
     */
    public void start(boolean isDebug) throws PrivavikCoreException {
        // Validation runs before anything is launched. Its failure and any launch failure both
        // reach the caller as a PrivavikCoreException.
        try {
            validateConfiguration();
            // If validation throws, the manager is never called and super.start(isDebug) is
            // skipped.
            getJonasManager().start(getId(), isDebug, getName());
            super.start(isDebug);
        } catch (Exception e) {
            throw new PrivavikCoreException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#shutdown () 
     */
    public void shutdown() {
        // Nothing is thrown to the caller: a validation or stop failure is logged and shown in an
        // error dialog, and super.shutdown() is skipped.
        try {
            validateConfiguration();
            getJonasManager().stop(getId(), this.getName());
            super.shutdown();
        } catch (Exception e) {
            plugin.log("Error stopping Jonas: " + e.getMessage()); //$NON-NLS-1$
            MessageDialog.openError(null,
                    JonasLauncherPlugin.getInstance().getResourceString(
                            "Jonas_error_stoppingjonas"), //$NON-NLS-1$
                    e.getMessage());
        }
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#isConfigured()
     */
    public boolean isConfigured() {
        // True only when validateConfiguration throws nothing.
        try {
            validateConfiguration();
            return true;
        } catch (PrivavikCoreException e) {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#isEnabled()
     */
    public boolean isEnabled() {
        return prefs.getBoolean("SERVER_ENABLEMENT"); //$NON-NLS-1$
    }

    /* 
     * (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#validateConfiguration()
     */
    public void validateConfiguration() throws PrivavikCoreException {
        // Returns null when the settings are valid and a prompt message otherwise. On success it
        // also writes the JDK_HOME, LIBRARY_PATH and ENDORSED_DIR preferences, so start and
        // shutdown refresh those derived values before launching.
        String errorMsg = plugin.isConfigured();
        if (errorMsg != null)
            throw new PrivavikCoreException(errorMsg);
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#getInstallationDirectoryPathString
     */
    public String getInstallationDirectoryPathString() {
        return Util.flipPathSeparatorsForward(prefs
                .getString(JonasConstant.JONAS_HOME_KEY));
    }

    public String getBaseDeploymentLocation() {
        return Util.flipPathSeparatorsForward( getLauncherPlugin().getPreferenceStore().getString(
                JonasConstant.JONAS_BASE_KEY));
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#getJDKPathString()
     */
    public String getJDKPathString() throws Exception {
        return Util.flipPathSeparatorsForward( Util.getJavaVMLocation(ServerPreferencesUtils
                .getJDKInstallationName(prefs)));
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#javaClassnameNameForJspPath 
     */
    public String javaClassnameNameForJspPath(String theJspPath) {
        // The name is stored before it is returned, so this same instance can map it back to the
        // JSP path.
        String jasperName = JSP_PACKAGE_PREFIX + "."
                + JspUtil.makeJavaPackage(theJspPath);
        javaToJspName.put(jasperName, theJspPath);
        return jasperName;
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#isProducedBy(java.lang.String)
     */
    public boolean isProducedBy(String theJavaFilename) {
        // Matches on the prefix alone and does not consult the map.
        return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#jspPathForJavaClassname(java.lang.String)
     */
    public String jspPathForJavaClassname(String theJavaClassName) {
        // When the class name was never recorded, the class name itself is returned as the path.
        String jspFromClassName = (String) javaToJspName.get(theJavaClassName);
        String jspfName = theJavaClassName;
        return jspFromClassName != null ? jspFromClassName : jspfName;
    }

    public String getExplodedDeploymentLocation(int theJ2EEProjectType) {
        // Side effect: the stored type later picks the autoload folder in
        // getRelativePackagedDeploymentLocation.
        this.theJ2EEProjectType = theJ2EEProjectType;
        return super.getExplodedDeploymentLocation(theJ2EEProjectType);
    }

    public String getPackagedDeploymentLocation(int theServerProjectTypeFlag) {
        this.theJ2EEProjectType = theServerProjectTypeFlag;
        return super.getPackagedDeploymentLocation(theServerProjectTypeFlag);
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.AppServer#getRelativePackagedDeploymentLocation() 
     */
    public String getRelativePackagedDeploymentLocation() {
        // Example: after getPackagedDeploymentLocation(2) this returns "ejbjars/autoload"; with 1
        // it returns "webapps/autoload", and 4, -1 or any other value give "apps/autoload".
        String relativeLocation = "apps/autoload"; //$NON-NLS-1$
        // project type flags: 1 = web module, 2 = EJB module, 4 = enterprise application
        switch (theJ2EEProjectType) {
        case 1:
            relativeLocation = "webapps/autoload"; //$NON-NLS-1$
            break;
        case 2:
            relativeLocation = "ejbjars/autoload"; //$NON-NLS-1$
            break;
        case 4:
            relativeLocation = "apps/autoload"; //$NON-NLS-1$
            break;
        default:
            relativeLocation = "apps/autoload"; //$NON-NLS-1$
        }
        return relativeLocation;
    }

    /**
     * Accepts every model value.
     */
    public boolean isSupportedModel(int theModel) {
        return true;
    }

    /** always true for Jonas 
     * 
     * @see com.privavik.eclipse.easie.core.IAppserverVersion#useSuffixOnExplodedDirs()
     */
    public boolean useSuffixOnExplodedDirs() {
        return true;
    }

    /* (non-Javadoc)
    * @see com.privavik.eclipse.easie.core.IAppserver#getSmallImage()
    */
    public Image getSmallImage() {
        // The image is built once and cached; a null result is not cached, so the next call tries
        // again.
        if (smallImage != null)
            return smallImage;

        try {
            URL imageURL = getImageURL();
            smallImage = imageURL != null ? ImageDescriptor.createFromURL(
                    imageURL).createImage() : null;
            return smallImage;
        } catch (MalformedURLException e) {
            JonasLauncherPlugin.getInstance().log(
                    "Error initializing default image descriptor." + e); //$NON-NLS-1$
            return null;
        }
    }

    public String getExplodedRootContextDirName() {
        return null;
    }

    public URL getImageURL() throws MalformedURLException {
        URL installURL = JonasLauncherPlugin.getInstance().getDescriptor()
                .getInstallURL();
        // The icon path is resolved against the plugin's install URL.
        URL imageURL = new URL(installURL, "icons/jonas_logo.gif");
        return imageURL;
    }

    /**
     * Null when the configuration is valid, otherwise the prompt text from the plugin's check.
     */
    public String getValidationMessage() {
        try {
            validateConfiguration();
            return null;
        } catch (PrivavikCoreException ex) {
            return ex.getMessage();
        }
    }

    public ILaunchConfigurationWorkingCopy createLaunchConfiguration()
            throws PrivavikCoreException {
        try {
            // Preferences are read when the configuration is created. Unlike start, this path does
            // not validate first, so the derived preferences hold whatever the last successful
            // check stored.
            return getJonasManager().createLaunchConfiguration(
                    prefs.getBoolean("START_IS_DEBUG"), getId(), //$NON-NLS-1$
                    getName(), getLauncherPlugin().getBundle().getSymbolicName(),
                    getClass().getName(), getImageURL().toString(), getBaseDeploymentLocation());
        } catch (Exception e) {
            throw new PrivavikCoreException(e);
        }
    }

}
