/*
 * Bundle activator that keeps a static reference to the running instance and offers static helpers
 * built on it: logging to the bundle log, boolean and welcome-flow values stored in this plugin's
 * configuration-scope preference node, and a lazily created banner image. The instance is set in
 * start and cleared in stop, so the logging helpers work only while the bundle is active.
 * Preference writes flush at once and log, rather than throw, a storage failure.
 */
package com.privavik.eclipse.startup;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.startup.config.ILaunchState;
import com.privavik.eclipse.startup.operation.StartupOperationsExecutor;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This plugin affects the new workspace selection dialog branding and is
 * activated with the Privavik startup plugin.
 */
public class StartupPlugin extends AbstractUIPlugin {

	private static final String USE_NEW_STARTUP_DIALOG_KEY = "useNewStartupDialog";
	private static final String PREF_WELCOME_FLOW_VERSION_SHOWN = "welcomeFlowVersionShown";

	public static final String PLUGIN_ID = "com.privavik.eclipse.startup";

	public static final String SPLASH_HOLDER_KEY = "com.privavik.eclipse.startup.splashShellManager";
	public static final String IGNORE_CSS_KEY = "org.eclipse.e4.ui.css.disabled";

	private static StartupPlugin plugin;
	/**
	 * Shared by all callers and created on first request; stop disposes it.
	 */
	private static Image startupDialogLogo;
	private StartupOperationsExecutor operationExecutor;

	public StartupPlugin() {}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		if (startupDialogLogo != null)
			startupDialogLogo.dispose();
		super.stop(context);
	}

	/**
	 * Created on the first call and reused for the life of this plugin instance.
	 */
	public StartupOperationsExecutor getStartupOperationExecutor() {
		if (operationExecutor == null) {
			operationExecutor = new StartupOperationsExecutor();
		}
		return operationExecutor;
	}

	public static StartupPlugin getDefault() {
		return plugin;
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(Throwable e) {
		// A Throwable without a message is logged with a fixed fallback text, so the status
		// message is never null.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID,
				e.getMessage() != null ? e.getMessage() : "Unexpected exception", e)); //$NON-NLS-1$
	}

	public static void log(String msg) {
		log(msg, IStatus.ERROR);
	}

	public static void log(String msg, int theIStatusSeverity) {
		log(msg, null, theIStatusSeverity);
	}

	public static void log(String msg, Throwable ex, int theIStatusSeverity) {
		int pluginStatus = 0;
		int severity = theIStatusSeverity;
		// IStatus severities run from OK (0) to CANCEL (8); a value outside that range, such as 16
		// or -1, is logged as ERROR instead.
		if (severity < 0 || severity > 8)
			severity = IStatus.ERROR;
		log(new Status(severity, getDefault().getBundle().getSymbolicName(), pluginStatus, msg != null ? msg : "<null>", ex));
	}

	public static void setBooleanConfigProp(final String propName, final boolean propValue) {
		IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode(PLUGIN_ID);
		node.putBoolean(propName, propValue);
		try {
			// Flushing right away saves the value to disk; a BackingStoreException is logged and
			// the in-memory value stays set.
			node.flush();
		} catch (BackingStoreException e) {
			log(e);
		}
	}

	public static void setUseDevStartup(boolean useNewDialog) {
		setBooleanConfigProp(USE_NEW_STARTUP_DIALOG_KEY, useNewDialog);
	}

	public static String getProductTitle() {
		PrivavikProduct currentProduct = PrivavikProduct.getCurrentProduct();
		return currentProduct.getTitle();
	}

	public static boolean isUseDevStartup() {
		// The stored flag defaults to true when absent. The system property overrides it when it
		// parses as true, ignoring case.
		return ConfigurationScope.INSTANCE.getNode(PLUGIN_ID).getBoolean(USE_NEW_STARTUP_DIALOG_KEY, true) &&
				!Boolean.parseBoolean(System.getProperty("privavik.disable.devstyle.startup"));
	}

	public static Image getProductBannerImg() {
		if (startupDialogLogo == null) {
			PrivavikProduct currentProduct = PrivavikProduct.getCurrentProduct();
			String logoIconPath = "icons/devStyle-logo.png";
			// The Angular logo is used only for the Angular product in a standalone install; every
			// other case keeps the default logo.
			if (currentProduct == PrivavikProduct.ANGULAR_IDE && PrivavikProduct.isStandaloneIDE()) {
				logoIconPath = "icons/AngularIDE-logo.png";
			}
			startupDialogLogo = AbstractUIPlugin
					.imageDescriptorFromPlugin(PLUGIN_ID, logoIconPath)
					.createImage();
		}

		return startupDialogLogo;
	}

	public static void welcomeFlowShown() {
		IEclipsePreferences startupPrefsNode = ConfigurationScope.INSTANCE.getNode(PLUGIN_ID);
		// Stores CURRENT_WELCOME_FLOW_VERSION, which is 3, so a later getWelcomeFlowVersionShown
		// returns 3.
		startupPrefsNode.putInt(PREF_WELCOME_FLOW_VERSION_SHOWN, ILaunchState.CURRENT_WELCOME_FLOW_VERSION);
		try {
			startupPrefsNode.flush();
		} catch (Exception ex) {
			log(ex);
		}
	}

	public static int getWelcomeFlowVersionShown() {
		IEclipsePreferences startupPrefsNode = ConfigurationScope.INSTANCE.getNode(PLUGIN_ID);
		// The default applies only when no version was ever stored. A missing first-time flag
		// gives 0. A flag of false gives 1 with the theming preview on, and 2 with it off.
		int defValue = startupPrefsNode.getBoolean("isNewStartupDialogShownFirstTime", true) ? 0 : 1;
		boolean previewEnabled = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui").getBoolean("previewDevStyleMode", false);
		if (defValue == 1 && !previewEnabled) {
			defValue = 2;
		}
		return startupPrefsNode.getInt(PREF_WELCOME_FLOW_VERSION_SHOWN, defValue);
	}

	public static File getResource(final String pluginId, final String filePath) throws URISyntaxException, IOException {
		Bundle bundle = Platform.getBundle(pluginId);
		// Returns null when no bundle with that id is installed. Otherwise FileLocator turns the
		// entry URL into a file: URL, extracting the entry to disk if needed.
		if (bundle == null) {
			return null;
		}
		return new File(FileLocator.toFileURL(bundle.getEntry(filePath)).getFile());
	}

}
