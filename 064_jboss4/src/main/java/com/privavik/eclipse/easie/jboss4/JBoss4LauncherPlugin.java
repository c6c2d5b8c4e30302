package com.privavik.eclipse.easie.jboss4;

import com.privavik.eclipse.easie.jboss.JBossLauncherPlugin;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;

/**
 * EASIE plugin which adds support to Eclipse for the open-source JBoss 4
 * application server.
 * 
 */
public class JBoss4LauncherPlugin extends JBossLauncherPlugin {

	private static JBoss4LauncherPlugin plugin;

	/**
	 * The constructor.
	 */
	public JBoss4LauncherPlugin() {
		super();
		// Set first so getInstance() already works for JBoss4's static fields and for startup().
		plugin = this;
		try {
			// If the configuration bundle is missing, the plugin still loads without local
			// resource strings.
			setLocalResourceBundle(PropertyResourceBundle
					.getBundle("com.privavik.eclipse.easie.jboss4.configuration")); //$NON-NLS-1$
		} catch (MissingResourceException e) {
		}
	}
	
	public void startup() throws CoreException {
		super.startup();
		// Creates and registers the default JBoss 4 server when the plugin starts.
		JBoss4.getDefault();
	}

	/**
	 * Returns the shared instance.
	 */
	public static JBossLauncherPlugin getInstance() {
		return plugin;
	}
}
