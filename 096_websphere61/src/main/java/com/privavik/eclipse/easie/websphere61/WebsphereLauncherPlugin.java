package com.privavik.eclipse.easie.websphere61;

import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

/**
 * The WebSphere 6.1 launcher plug-in: its texts and settings (the keys of WebsphereConstant), and
 * the WebSphere 6.1 server it registers at start-up.
 */
public class WebsphereLauncherPlugin extends EASIEPlugin implements IStartup {

	private static WebsphereLauncherPlugin plugin;

	public WebsphereLauncherPlugin() {
		super();
		// Set first: Websphere61 takes the plug-in from getInstance().
		plugin = this;
		try {
			setResourceBundle(PropertyResourceBundle.getBundle(WebsphereConstant.PROPERTY_FILENAME_ROOT));
		} catch (MissingResourceException ex) {
			log("Can't find resource bundle '" + WebsphereConstant.PROPERTY_FILENAME_ROOT + "'. Exception: " + ex);
		}
		getPreferenceStore();
	}

	public static WebsphereLauncherPlugin getInstance() {
		return plugin;
	}

	public void startup() throws CoreException {
		super.startup();
		Websphere61.getDefault(); // registers the server
	}

	public void earlyStartup() {
		try {
			startup();
		} catch (CoreException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the prompt of the first setting that a launch cannot do without (the WebSphere home
	 * and the profile directory, both existing directories; then the JDK), or null.
	 */
	public String isConfigured() {
		IPreferenceStore prefs = getPreferenceStore();
		if (!isDirectory(prefs.getString(WebsphereConstant.WEBSPHERE_HOME_KEY))) {
			return getResourceString(WebsphereConstant.WEBSPHERE_HOME_PROMPT_KEY);
		}
		if (!isDirectory(prefs.getString(WebsphereConstant.PROFILE_ROOT_KEY))) {
			return getResourceString(WebsphereConstant.PROFILE_ROOT_PROMPT_KEY);
		}
		return super.isConfigured();
	}

	private static boolean isDirectory(String thePath) {
		return thePath != null && thePath.length() > 0 && new File(thePath).isDirectory();
	}
}
