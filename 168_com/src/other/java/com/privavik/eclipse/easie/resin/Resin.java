/*
 * Adapts a Resin installation to the IAppServer contract by driving the ResinManager that each
 * subclass returns from getManager. start and shutdown both run validateConfiguration first. That
 * check asks ResinLauncherPlugin.isConfigured, which also rewrites the JDK_HOME and LIBRARY_PATH
 * preferences that the manager later expands into launch arguments. JSP support is a pair of
 * methods: javaClassnameNameForJspPath records each path it mangles in javaToJspName, and
 * jspPathForJavaClassname looks names up in that map. All settings come from the plugin's
 * preference store, captured once in the constructor.
 */
package com.privavik.eclipse.easie.resin;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.wdt.jsp.debug.JSPDebugUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public abstract class Resin implements IAppServer {
    private ResinLauncherPlugin plugin;
    /**
     * Maps each mangled class name produced so far to its JSP path. Paths that differ only in case
     * mangle alike, so the later one replaces the earlier.
     */
    private HashMap javaToJspName;
    private IPreferenceStore prefs;
    /**
     * Built lazily by getSmallImage and reused on later calls.
     */
    private Image smallImage;

    public Resin(ResinLauncherPlugin thePlugin) {
        super();
        this.plugin = thePlugin;
        this.prefs = thePlugin.getPreferenceStore();
        this.javaToJspName = new HashMap();
    }

    public void start() throws PrivavikCoreException {
        // The START_IS_DEBUG preference chooses between debug and normal mode.
        start(this.prefs.getBoolean("START_IS_DEBUG"));
    }

    public void start(boolean isDebug) throws PrivavikCoreException {
        try {
            // Validation runs first, so a misconfigured server throws before breakpoints are
            // touched or a JVM is launched. It also rebuilds LIBRARY_PATH, which the VM arguments
            // read.
            validateConfiguration();
            JSPDebugUtility.getInstance().reregisterJSPBreakpoints();
            getManager().start(getId(), isDebug);
        } catch (Exception e) {
            // Every failure, including runtime exceptions, reaches the caller as
            // PrivavikCoreException.
            throw new PrivavikCoreException(e);
        }
    }

    public void shutdown() {
        try {
            validateConfiguration();
            getManager().stop(getId());
        } catch (Exception e) {
            // Errors are not rethrown here; they are logged and shown in an error dialog with no
            // parent shell, titled from the resource bundle.
            getPlugin()
                    .log(
                    new StringBuffer("Error stopping Resin: ").append(
                    e.getMessage()).toString());
            MessageDialog.openError(null, ResinLauncherPlugin.getInstance()
                    .getResourceString("Resin_dialog_errorstoppingresin_title"),
                    e.getMessage());
        }
    }

    public boolean isConfigured() {
        try {
            validateConfiguration();
            return true;
        } catch (PrivavikCoreException e) {
            return false;
        }
    }

    public boolean isEnabled() {
        return getPreferences().getBoolean("SERVER_ENABLEMENT");
    }

    public void validateConfiguration() throws PrivavikCoreException {
        // The plugin returns null when the settings are usable, otherwise a message that becomes
        // this exception's text.
        String errorMsg = getPlugin().isConfigured();

        if (errorMsg != null) {
            throw new PrivavikCoreException(errorMsg);
        }
    }

    public String getInstallDirectoryPathString() {
        String path = getPreferences().getString(ResinConstant.RESIN_HOME_KEY);

        return Util.flipPathSeparatorsForward(path);
    }

    public String getJDKPathString() throws Exception {
        String jdkVmName = getPreferences().getString(
                "JDK_INSTALLATION_NAME");

        return Util.flipPathSeparatorsForward(Util
                .getJavaVMLocation(jdkVmName));
    }

    /**
     * Converts the path of a JSP source file into the mangled Java class name
     * of the generated servlet and remembers the mapping for the reverse
     * lookup.
     */
    public String javaClassnameNameForJspPath(String theJspPath) {
        try {
            // Replacing "_" first keeps the underscores added by later steps from being escaped
            // again, and replacing "." before "/" keeps the inserted dots as they are. For
            // example, /WEB-INF/my-page.jsp becomes /web_22dinf/my_22dpage.jsp, then
            // /web_22dinf/my_22dpage__jsp, then ._web_22dinf._my_22dpage__jsp, and finally
            // _web_22dinf._my_22dpage__jsp once the leading character is dropped.
            String fullName = StringUtils.replace(StringUtils.replace(
                    StringUtils.replace(StringUtils.replace(theJspPath
                    .toLowerCase(), "_", "_0"),
                    "-", "_22d"), ".", "__"), "/", "._").substring(1);

            this.javaToJspName.put(fullName, theJspPath);
            return fullName;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isProducedBy(String theJavaFilename) {
        // Accepts every file name.
        return true;
    }

    public String jspPathForJavaClassname(String theJavaClassName) {
        String jspFromClassName = (String) this.javaToJspName
                .get(theJavaClassName);

        String jspfName = theJavaClassName;

        // A class name never produced by javaClassnameNameForJspPath comes back unchanged.
        return (jspFromClassName != null) ? jspFromClassName : jspfName;
    }

    public String getExplodedDeploymentLocation(int theJ2EEProjectType) {
        return getPackagedDeploymentLocation(theJ2EEProjectType);
    }

    public boolean useSuffixOnExplodedDirs() {
        return false;
    }

    public Image getSmallImage() {
        if (smallImage != null) {
            return smallImage;
        }

        // If the URL cannot be built, nothing is cached, so the next call tries again.
        try {
            URL installURL = ResinLauncherPlugin.getInstance()
                    .getBundle().getEntry("/");
            URL imageURL = new URL(installURL, "icons/resin_logo.gif");
            smallImage = (imageURL != null) ? ImageDescriptor.createFromURL(
                    imageURL).createImage() : null;
            return smallImage;
        } catch (MalformedURLException e) {
            ResinLauncherPlugin.getDefault().log(
                    new StringBuffer(
                    "Error initializing default image descriptor.").append(e)
                    .toString());
            return null;
        }
    }

    public String getExplodedRootContextDirName() {
        return null;
    }

    protected abstract ResinManager getManager();

    protected ResinLauncherPlugin getPlugin() {
        return this.plugin;
    }

    protected IPreferenceStore getPreferences() {
        return this.prefs;
    }

    public String getValidationMessage() {
        // Null means valid; otherwise the plugin's message is returned instead of thrown.
        try {
            validateConfiguration();
            return null;
        } catch (PrivavikCoreException ex) {
            return ex.getMessage();
        }
    }

    public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
        try {
            // Uses the same START_IS_DEBUG preference as start(), and wraps any failure from the
            // manager in PrivavikCoreException.
            return getManager().createLaunchConfiguration(getId(), getName(),
                    this.prefs.getBoolean("START_IS_DEBUG"));
        } catch (Exception e) {
            throw new PrivavikCoreException(e);
        }
    }
}
