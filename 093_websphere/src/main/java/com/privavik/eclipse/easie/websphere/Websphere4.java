/*
 * Websphere4 adapts one WebSphere 4 server to the AppServer contract. getDefault lazily creates a
 * shared instance and registers it with EASIECore. start, shutdown and createLaunchConfiguration
 * pass the fixed id and name to a new WebsphereManager; start and shutdown first run
 * validateConfiguration. isConfigured and getValidationMessage reuse that validation, turning its
 * exception into a boolean or a message. javaClassnameNameForJspPath records each generated class
 * name in a map so jspPathForJavaClassname can map it back to its JSP path.
 */
package com.privavik.eclipse.easie.websphere;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.AppServer;
import com.privavik.eclipse.easie.core.EASIECore;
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
 * Websphere 4 implementation
 */
public class Websphere4 extends AppServer {
	// the localized type name of this server
	private static String TYPE_NAME = WebsphereLauncherPlugin.getInstance().getResourceString(
			"Websphere4_server_typename");
	/**
	 * Every class name built by javaClassnameNameForJspPath starts with this prefix, which is what
	 * isProducedBy checks.
	 */
	private static String JSP_PACKAGE_PREFIX = "org.apache.jsp._";
	private static String DEFAULT_INST_ID = WebsphereLauncherPlugin.getInstance().getResourceString(
			"Websphere4_server_defaultinstanceid");
	private static String DEFAULT_INST_NAME = WebsphereLauncherPlugin.getInstance().getResourceString(
			"Websphere4_server_defaultinstancename");

	// constant reference to the default websphere server manager
	private static Websphere4 defaultInstance;

	// convenience reference to an instance of the
	// websphere server manager plugin
	private WebsphereLauncherPlugin plugin = WebsphereLauncherPlugin.getInstance();

	/**
	 * Filled only by javaClassnameNameForJspPath, keyed by generated class name with the original
	 * JSP path as value.
	 */
	private HashMap javaToJspName;

	private IPreferenceStore prefs;
	private Image smallImage;

	/**
	 * Method getDefault.
	 * 
	 * @return the default Websphere4 instance
	 */
	public static Websphere4 getDefault() {
		// Only the first call creates and registers the instance; later calls return it without
		// registering again.
		if (defaultInstance == null) {
			// initialize the default instance
			defaultInstance = new Websphere4();
			// register the instance with the Server Manager Manager
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}

	/**
	 * Constructor for Websphere4
	 */
	public Websphere4() {
		prefs = plugin.getPreferenceStore();
		this.javaToJspName = new HashMap();
	}

	/*
	 * start the default instance using default preferences for debugging
	 * @see com.privavik.eclipse.easie.core.AppServer#start()
	 */
	public void start() throws PrivavikCoreException {
		// The stored START_IS_DEBUG flag picks the mode; start(boolean) already calls
		// super.start(isDebug) before super.start() runs here.
		start((prefs.getBoolean("START_IS_DEBUG")));
		super.start();
	}

	/*
	 * start the default instance
	 * @see com.privavik.eclipse.easie.core.AppServer#start(boolean)
	 */
	public void start(boolean isDebug) throws PrivavikCoreException {
		try {
			// Validation runs first, so a missing or invalid home directory stops the launch
			// before WebsphereManager runs. Any failure, including a validation failure, is
			// rethrown wrapped in PrivavikCoreException.
			validateConfiguration();
			// Reached only after validation, whose plugin check also rebuilds the EXTERNAL_DIRS,
			// CORBA and LIBRARY_PATH preferences that WebsphereManager reads.
			new WebsphereManager().start(getId(), isDebug, getName());
			super.start(isDebug);
		} catch (Exception e) {
			throw new PrivavikCoreException(e);
		}
	}

	/*
	 * shutdown the default instance that was started
	 * @see com.privavik.eclipse.easie.core.AppServer#shutdown()
	 */
	public void shutdown() {
		// Unlike start, failures here are not thrown: each is logged and shown in an error dialog
		// with no parent shell.
		try {
			validateConfiguration();
			new WebsphereManager().stop(getId(), getName());
			super.shutdown();
		} catch (Exception e) {
			this.plugin.log("Error stopping WebSphere: " + e.getMessage());
			MessageDialog.openError(null, WebsphereLauncherPlugin.getInstance().getResourceString(
					"Websphere4_dialog_errorstopping_title"), e.getMessage());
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
		return this.plugin.getPreferenceStore().getBoolean("SERVER_ENABLEMENT");
	}

	public void validateConfiguration() throws PrivavikCoreException {
		// The plugin returns a prompt text for the first missing setting, or null when complete; a
		// non-null text becomes the exception message.
		String errorMsg = this.plugin.isConfigured();
		if (errorMsg != null) {
			throw new PrivavikCoreException(errorMsg);
		}
	}

	/**
	 * Get a string path version of the configured Websphere installation directory
	 */
	public String getInstallationDirectoryPathString() {
		return Util.flipPathSeparatorsForward(prefs.getString(WebsphereConstant.WEBSPHERE_HOME_KEY));
	}

	public String getJDKPathString() throws Exception {
		return Util
				.flipPathSeparatorsForward(Util.getJavaVMLocation(ServerPreferencesUtils.getJDKInstallationName(prefs)));
	}

	public String getTypeName() {
		return TYPE_NAME;
	}

	public String getId() {
		return DEFAULT_INST_ID;
	}

	public String getName() {
		return DEFAULT_INST_NAME;
	}

	public PrivavikPlugin getLauncherPlugin() {
		return WebsphereLauncherPlugin.getInstance();
	}

	public String javaClassnameNameForJspPath(String theJspPath) {
		String javaName;
		try {
			int lastSlash = theJspPath.lastIndexOf('/');
			// Drops the last four characters as the extension: "/jsp/index.jsp" has its last slash
			// at 4, so substring(5, 10) gives "index" and the result is "org.apache.jsp._index". A
			// path with no slash starts at index 0; a null or too-short path throws and yields
			// null.
			javaName = JSP_PACKAGE_PREFIX + theJspPath.substring(lastSlash + 1, theJspPath.length() - 4);
			this.javaToJspName.put(javaName, theJspPath);
			return javaName;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isProducedBy(String theJavaFilename) {
		return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
	}

	public String jspPathForJavaClassname(String theJavaClassName) {
		// Class names never produced by javaClassnameNameForJspPath fall back to the class name
		// itself.
		String jspFromClassName = (String) this.javaToJspName.get(theJavaClassName);
		String jspfName = theJavaClassName;
		return jspFromClassName != null ? jspFromClassName : jspfName;
	}

	public String getRelativePackagedDeploymentLocation() {
		return "installableApps";
	}

	public boolean isSupportedModel(int theModel) {
		return true;
	}

	public boolean useSuffixOnExplodedDirs() {
		return true;
	}

	public Image getSmallImage() {
		// The image is cached after the first successful creation; a null URL leaves the cache
		// empty so later calls try again.
		if (smallImage != null) {
			return smallImage;
		}

		try {
			URL imageURL = getImageURL();
			smallImage = imageURL != null ? ImageDescriptor.createFromURL(imageURL).createImage() : null;
			return smallImage;
		} catch (MalformedURLException e) {
			WebsphereLauncherPlugin.getDefault().log("Error initializing default image descriptor." + e);
		}
		return null;
	}

	public String getExplodedRootContextDirName() {
		return "DefaultApplication.ear";
	}

	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.websphere.preferencepage";
	}

	public String getValidationMessage() {
		try {
			validateConfiguration();
			return null;
		} catch (PrivavikCoreException ex) {
			return ex.getMessage();
		}
	}

	/**
	 * Method createLaunchConfiguration.
	 * 
	 * @return ILaunchConfigurationWorkingCopy
	 * @throws PrivavikCoreException
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
		try {
			// Any failure, including a malformed image URL, is wrapped in PrivavikCoreException;
			// unlike start, no validation runs first.
			return new WebsphereManager().createLaunchConfiguration(prefs.getBoolean("START_IS_DEBUG"),
					getId(), getName(), getLauncherPlugin().getBundle().getSymbolicName(), this.getClass().getName(),
					getImageURL().toString(), getBaseDeploymentLocation());
		} catch (Exception e) {
			throw new PrivavikCoreException(e);
		}
	}

	public URL getImageURL() throws MalformedURLException {
		URL installURL = WebsphereLauncherPlugin.getInstance().getDescriptor().getInstallURL();
		// Resolved relative to the plugin's install URL.
		return new URL(installURL, "icons/websphere_logo.gif");
	}

}
