package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.Util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base UI plugin adding logging with severity checks, resource string lookup with key fallback, a
 * data folder location and lower-cased image keys. The static instance is the last one
 * constructed.
 */
public class PrivavikPlugin extends AbstractUIPlugin {

    //----------------- Constants -----------------------

    /** Core plugin id */
    public static final String PLUGIN_ID = "com.privavik.eclipse.core"; //$NON-NLS-1$

    /** Default log severity, informational. */
    public static final int DEFAULT_LOG_SEVERITY = IStatus.INFO;
    
    /**
     * The default data folder name relative to plugin location
     */
    public static final IPath DEFAULT_PLUGIN_RELATIVE_DATAFOLDER_PATH 
    	= new Path("data"); //$NON-NLS-1$

    //----------------- Private Variables -----------------------

    private static PrivavikPlugin plugin;

    //-----resources -----
    private ResourceBundle resourceBundle;

    //----------------- Public Methods -----------------------

    /**
     * Constructor for creating a PrivavikPlugin on a local basis
     * (for test apps for instance), and by the Eclipse plugin loading framework.
     */
    public PrivavikPlugin() {
        super();
        plugin = this;
    } //end constructor

    /**
     * Returns the default instance, which is the most recently
     * created PrivavikPlugin.
     * @return the plugin instance for this Eclipse VM.
     */
    public static PrivavikPlugin getLocalDefault() {
        return (plugin);
    } //end method

    //----------------- Getters/Setters -----------------------

    /**
     * Returns this plugin's workspace.
     */
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    } //end method

    /**
     * Returns the plug-in preference store for this plug-in. If called for the
     * first time on this plug-in instance, this method calls
     * <code>initializeDefaultPreferences</code> on this plug-in object to
     * allow this plug-in to set default preferences in the new preference store.
     * <p>
     * The contract with <code>initialializeDefaultPreference</code> is that
     * it should be overridden by subclasses to set their default preferences.
     * This method should not be called.
     * </p>
     * @return the preference store
     * @see #initializeDefaultPreferences
     */
    public IPreferenceStore getPreferenceStore() {
        IPreferenceStore prefStore = basicGetPreferenceStore();

        // The flag is set before defaults are initialized. A call back into getPreferenceStore
        // from initializeDefaultPreferences then returns the store instead of recursing. Defaults
        // are initialized at most once per instance.
        if (!arePrefsInitialized) {
            arePrefsInitialized = true;
            initializeDefaultPreferences(prefStore);
        } //end if

        return (prefStore);
    } //end method

    /**
     * Returns the plug-in preference store of the superclass, without
     * initializing the default preferences.
     * @return the preference store
     * @see #getPreferenceStore()
     */
    protected IPreferenceStore basicGetPreferenceStore() {
        // This bypasses default initialization, for code that must reach the store without
        // triggering it.
        return super.getPreferenceStore();
    } //end method

    /** Tells if the preferences were initialized at most one time*/
    private boolean arePrefsInitialized;

    //----------------- Over-ridden Public Methods -----------------------

    /**
     * Logs a message.
     * <br>
     * The Eclipse error log will be logged with IStatus.INFO and a plugin error code of 0
     * and a plugin ID that is equal to this plugin.
     * @See {@link #log(String, int)} for more details.
     * @param theMessage  the message to log, which will be set to &lt;null&gt;
     * for any value that is <code>null</code>.
     */
    public void log(String theMessage) {
        log(theMessage, IStatus.INFO);
    } //end method

    /**
     * Logs a message with a given severity at plugin error code 0.
     * @See {@link #log(String, Exception, int)} for more details.
     * @param theMessage  the message to log, which will be set to &lt;null&gt;
     * for any value that is <code>null</code>.
     */
    public void log(String theMessage, int theIStatusSeverity) {
        log(theMessage,(Exception)null,theIStatusSeverity);
    } //end method

    /**
     * Logs an exception with an empty message.
     * <br>
     * The Eclipse error log will be logged with IStatus.INFO and a plugin error code of 0
     * and a plugin ID that is equal to this plugin.
     * @See {@link #log(String, Exception, int)} for more details.
     * @param ex  the exception to log.
     */
    public void log(Exception ex) {
        // The exception is logged with an empty message at INFO severity.
        log("", ex);
    } //end method

    /**
     * Logs a message and exception with IStatus.INFO severity at plugin
     * error code 0. A <code>null</code> message is logged as &lt;null&gt;.
     * @param theMessage  the message to log.
     * @param ex  the exception to log.
     */
    public void log(String theMessage, Exception ex) {
        log(theMessage, ex, IStatus.INFO);
    } //end method

    /**
     * Logs a message with a given severity at plugin error code 0. A
     * <code>null</code> message is logged as &lt;null&gt;. A severity
     * outside the IStatus range is replaced by IStatus.INFO.
     * @param theMessage  the message to log.
     * @param ex  the exception to log.
     * @param theIStatusSeverity  the IStatus severity.
     */
    public void log(String theMessage, Exception ex, int theIStatusSeverity) {
        int pluginErrorCode = 0;

        int severity = theIStatusSeverity;
        // Only values outside 0 (OK) through 8 (CANCEL) are replaced. For example -1 or 16 become
        // INFO, while any value from 0 to 8 passes unchanged.
        if ((severity < IStatus.OK) 
                || severity > IStatus.CANCEL) {
            severity = IStatus.INFO;
        } //end if

        // The id comes from this instance's descriptor, so subclasses log under their own plugin
        // id. This differs from PrivavikCoreException, which always uses PLUGIN_ID.
        getLog().log(
                new Status(
                        severity,
                        getBundle().getSymbolicName(),
                        pluginErrorCode,
                        (theMessage != null) ? theMessage : "<null>", //$NON-NLS-1$
                        ex));
    } //end method

    /**
     * Logs an IStatus to the plugin log.
     * @param theStatus  the log status to record.
     */
    public void log(IStatus theStatus) {
        getLog().log(theStatus);
    } //end method

    /**
     * Gets the local resource bundle. May be <code>null</code> if not set.
     * {@link #getResourceString(String)} will use it automatically.
     * @return the instance of ResourceBundle for this plugin, or
     * <code>null</code> if not set.
     * @see #setResourceBundle(ResourceBundle)
     * @see #getResourceString(String)
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    } //end method

    /**
     * Sets the resource bundle for this class.
     * @param resourceBundle The resourceBundle to set.
     * @see #getResourceBundle()
     * @see #getResourceString(String)
     */
    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    } //end method

    /**
     * Use this method to obtain resource strings that are for this
     * class.
     * <p>If the resource string is found it is returned. If not
     * found the <code>theKey</code> is returned if it can not be
     * obtained from the resource bundle, which is <code>null</code>
     * or does not contain the key.
     * @param theKey the key to lookup in the resource bundle
     * @return the string, or <code>theKey</code> if not found.
     * @see #setResourceBundle(ResourceBundle)
     * @see #getResourceBundle()
     */
    public String getResourceString(String theKey) {
        try {
            // Both a null bundle and a missing key fall back to the key itself. The result is null
            // only when the key is null.
            String value = (getResourceBundle() != null) 
                    ? getResourceBundle().getString(theKey) : theKey;

            return value;
        } //end try
        catch (MissingResourceException useOriginalKey) {
            return theKey;
        } //end catch
    } //end method

    /**
     * Convenience method that returns the local OS FILE path to the root of the plugin
     * directory that this
     * object represents.
     * <p>Example:<br>
     * c:&bsol;Program Files&bsol;Eclipse&bsol;eclipse&bsol;plugins&bsol;com.privavik.test&bsol;
     * </p>
     * <p>If you wish to use a special data folder, use {@link #getDataFolderLocation}
     * </p>
     * @return the OS file path to the plugin root
     * @see #getDataFolderLocation()
     */
    public IPath getPluginOSPath() {
        return getPluginOSPath(this);
    } //end method

    /**
     * Gets the local path to the root of the passed in plugin.
     * @param thePlugin  the plugin to get the root for.
     * @return the path to the plugin root.
     */
    public IPath getPluginOSPath(Plugin thePlugin) {
        IPath dirPath = Util.getPluginOSPath(thePlugin);
        return (dirPath);
    } //end method
    
    /**
     * Returns a local path to the location used by your plugin to store
     * data files. This is based on the value of {@link PrivavikPlugin#getPluginOSPath()}
     * and appending {@link #getRelativeDataFolderPath()}.
     * <p>
     * For instance, if your local OS path is 
     * <pre>
     * c:&bsol;Program Files&bsol;Eclipse&bsol;eclipse&bsol;plugins&bsol;my.sample&bsol;</pre>
     * and getRelativeDataFolderPath() is data, then this plugin's data folder
     * location is
     * <pre>
     * c:&bsol;Program Files&bsol;Eclipse&bsol;eclipse&bsol;plugins&bsol;my.sample&bsol;data&bsol;</pre>
     * </p>
     * @return the file path of the data folder location.
     */
    public IPath getDataFolderLocation() {
        IPath path = getPluginOSPath();

        // os devicename are in uppercase on windows
        String device = path.getDevice();
        if ((device != null) && Util.isWindowsPlatform()) {
            path = path.setDevice(device.toUpperCase());
        } //end if

        // Subclasses change the data folder by overriding getRelativeDataFolderPath. With the
        // default, root ".../my.sample/" gives ".../my.sample/data".
        IPath dataFolder = path.append(getRelativeDataFolderPath());

        return (dataFolder);
    } //end method
    
    /** Gets the path to the data folder, relative to the
     * plugin root.
     * <p>This default implementation always returns
     * {@link #DEFAULT_PLUGIN_RELATIVE_DATAFOLDER_PATH}. The returned
     * path is not nec. a "file" path -- it must be converted when used.
     * </p>
     * @return the path that represents the relative data folder path 
     * location.
     */
    protected IPath getRelativeDataFolderPath() {
        return (DEFAULT_PLUGIN_RELATIVE_DATAFOLDER_PATH);
    } //end method

    /**
     * Registers each image of this bundle under its lower-cased path, the key getImage looks up.
     * A path given twice is registered once.
     */
    protected void addImagesToRegistry(ImageRegistry reg, String... paths) {
        for (String path : paths) {
            ImageDescriptor descriptor = imageDescriptorFromPlugin(getBundle().getSymbolicName(), path);
            if (descriptor != null && reg.getDescriptor(path.toLowerCase()) == null)
                reg.put(path.toLowerCase(), descriptor);
        }
    }

    /**
     * Gets the image registered under the lower-cased key.
     * @param theKey  the image key
     */
    public Image getImage(String theKey) {
        // Lookup is by lower-cased key, so images must be registered under lower-case keys. "Save"
        // and "SAVE" both find "save", and a null key throws.
        return (getImageRegistry().get(theKey.toLowerCase()));
    } //end method

    /**
     * Gets the image descriptor registered under the lower-cased key.
     * @param theKey the image key
     */
    public ImageDescriptor getImageDescriptor(String theKey) {
        // This uses the same lower-casing rule as getImage.
        return (getImageRegistry().getDescriptor(theKey.toLowerCase()));
    } //end method

    } //end class
