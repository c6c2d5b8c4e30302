/*
 * Extends the shared plug-in base with lazily applied default preferences, an optional resource
 * bundle lookup that falls back to the key, and helpers that locate the plug-in on disk.
 * getPluginFile and getSafePluginFileUrl both go through getPluginFileURL, which finds a bundle
 * entry and turns it into a file URL through FileLocator. getDataFolderLocation joins the
 * plug-in's OS path with a relative folder that subclasses may override.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;

public class PrivavikPlugin extends AbstractPrivavikUIPlugin {

    public static final IPath DEFAULT_PLUGIN_RELATIVE_DATAFOLDER_PATH = new Path("data"); //$NON-NLS-1$

    private ResourceBundle resourceBundle;

    private boolean arePrefsInitialized;

    /**
	 * Return IWorkspace for this application.
     */
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    public IPreferenceStore getPreferenceStore() {
        IPreferenceStore prefStore = basicGetPreferenceStore();
        if (!arePrefsInitialized) {
            // The flag is set before initializeDefaultPreferences runs, so a call back into
            // getPreferenceStore during initialization does not apply the defaults a second time.
            arePrefsInitialized = true;
            initializeDefaultPreferences(prefStore);
        }
        
        return prefStore;
    }

    /**
     * Returns the raw inherited store; a subclass overriding it changes which store
     * getPreferenceStore hands back and seeds with defaults.
     */
    protected IPreferenceStore basicGetPreferenceStore() {
        return super.getPreferenceStore();
    }

    /**
     * Returns the resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     */
    public String getResourceString(String theKey) {
        try {
            // With no bundle set, or when the key is absent, the key itself is returned unchanged.
            return ((getResourceBundle() != null) ? getResourceBundle()
                    .getString(theKey) : theKey);
        } catch (MissingResourceException e) {
            return theKey;
        }
    }

    public IPath getPluginOSPath() {
        return getPluginOSPath(this);
    }

    public IPath getPluginOSPath(Plugin thePlugin) {
        IPath dirPath = PlatformUtil.getPluginOSPath(thePlugin);
        return dirPath;
    }

    public IPath getDataFolderLocation() {
		IPath pluginPath = getPluginOSPath();
		String deviceId = pluginPath.getDevice();
		// On Windows the drive letter is uppercased, so a device "c:" becomes "C:" and the result
		// reads "C:/.../data" with the default relative path.
		if (deviceId != null && PlatformUtil.isWindowsPlatform()) {
			pluginPath = pluginPath.setDevice(deviceId.toUpperCase());
		}
		
        IPath dataPath = pluginPath.append(getRelativeDataFolderPath());
        return dataPath;
    }

	/**
	 * Default is "data"; subclasses override this to place the data folder elsewhere under the
	 * plug-in directory.
	 */
	protected IPath getRelativeDataFolderPath() {
		return DEFAULT_PLUGIN_RELATIVE_DATAFOLDER_PATH;
	}

	public File getPluginFile(String path) {
		File pluginFile = null;
		try {
			pluginFile = new File(getPluginFileURL(path).getFile());
		} catch (IOException e) {
			// The failure is only printed, so this method returns null when the entry is missing
			// and callers must check for it.
			e.printStackTrace();
		}
		
		return pluginFile;
	}
	
    public URL getPluginFileURL(String path) throws IOException {
        URL entry = getBundle().getEntry(path);
        
		// getEntry returns null when the bundle has no such entry; this is turned into an
		// IOException naming the path.
		if (entry == null) {
			throw new IOException("URL is not found: " + path); //$NON-NLS-1$
		}

        // Converts the bundle URL into a file: URL that File can read.
        entry = FileLocator.toFileURL(entry);
        
        return entry;
	}
    
    /**
     * Returns the plugin file's URL built through a File URI, so that
     * characters such as spaces in the path are escaped.
     */
    public String getSafePluginFileUrl(String path) throws IOException {
        URL fileURL = getPluginFileURL(path);
        // Going through File.toURI escapes characters such as spaces, and toASCIIString encodes
        // non-ASCII characters too.
        return new File(fileURL.getFile()).toURI().toASCIIString();
    }
}
