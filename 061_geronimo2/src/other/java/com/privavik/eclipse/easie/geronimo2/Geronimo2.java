/*
 * Adapts a Geronimo server to the EASIE AppServer model. One lazily created instance, registered
 * with EASIECore, answers identity, path and image queries from its plugin's preference store and
 * resource strings. Start, stop and launch-configuration work goes to a fresh Geronimo2Manager.
 * Start and shutdown first run validateConfiguration, whose call into the plugin's isConfigured
 * both checks the setup and writes the derived JDK, library, endorsed and ext preferences that the
 * startup arguments read. A map from generated JSP class names back to JSP paths lets the name
 * translation be reversed.
 */
package com.privavik.eclipse.easie.geronimo2;

import com.privavik.apache.jasper.compiler.JspUtil;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.AppServer;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer2;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class Geronimo2 extends AppServer implements IAppServer2 {
	/**
	 * These static fields are read from the plugin singleton when the class initialises, so
	 * Geronimo2LauncherPlugin's constructor must already have run and set its instance and
	 * resource bundle.
	 */
	private static String TYPE_NAME = Geronimo2LauncherPlugin.getInstance()
			.getResourceString("Geronimo2_server_typename");

	private final static String JSP_PACKAGE_PREFIX = "org.apache.jsp"; //$NON-NLS-1$

	private static String DEFAULT_INST_ID = Geronimo2LauncherPlugin
			.getInstance().getResourceString("Geronimo2_server_instanceid");

	private static String DEFAULT_INST_NAME = Geronimo2LauncherPlugin
			.getInstance().getResourceString("Geronimo2_server_instancename");

	/**
	 * Created and registered with EASIECore on the first getDefault call only; later calls return
	 * the same object.
	 */
	private static Geronimo2 defaultInstance = null;

	/**
	 * Field initialisers run in textual order, so plugin must come before prefs, which is read
	 * from it.
	 */
	private Geronimo2LauncherPlugin plugin = Geronimo2LauncherPlugin
			.getInstance();
	/**
	 * Filled by javaClassnameNameForJspPath and read by jspPathForJavaClassname; keys are
	 * generated class names, values the JSP paths they were made from.
	 */
	private HashMap javaToJspName;
	private IPreferenceStore prefs = plugin.getPreferenceStore();
	private Image smallImage;

	public static Geronimo2 getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new Geronimo2();
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}

	public Geronimo2() {
		javaToJspName = new HashMap();
	}

	public void start() throws PrivavikCoreException {
		// After the boolean overload succeeds, the no-argument AppServer start also runs, so both
		// super.start forms are called.
		this.start(prefs.getBoolean("START_IS_DEBUG"));
		super.start();
	}

	public void start(boolean isDebug) throws PrivavikCoreException {
		try {
			// Validation must precede the launch because plugin.isConfigured also stores JDK_HOME,
			// LIBRARY_PATH, ENDORSED_DIRS and EXT_DIRS, which the startup arguments are built
			// from; any exception, checked or not, is wrapped in PrivavikCoreException.
			validateConfiguration();
			new Geronimo2Manager().start(getId(), isDebug, getName());
			super.start(isDebug);
		} catch (Exception e) {
			throw new PrivavikCoreException(e);
		}
	}

	public void shutdown() {
		// Failures are logged and shown in an error dialog rather than thrown, so the caller
		// always sees a normal return; super.shutdown runs only if stopping succeeded.
		try {
			validateConfiguration();
			new Geronimo2Manager().stop(getId());
			super.shutdown();
		} catch (Exception e) {
			plugin.log("Error stopping Geronimo: " + e.getMessage());
			MessageDialog.openError(null, "Error stopping Geronimo", e
					.getMessage());
		}
	}

	/***************************************/
	// External API
	/***************************************/

	public boolean isConfigured() {
		try {
			validateConfiguration();
			return true;
		} catch (PrivavikCoreException e) {
			return false;
		}
	}

	public boolean isEnabled() {
		return plugin.getPreferenceStore().getBoolean("SERVER_ENABLEMENT");
	}

	public void validateConfiguration() throws PrivavikCoreException {
		// isConfigured returns null when the setup is valid, otherwise a message that becomes the
		// exception text.
		String errorMsg = plugin.isConfigured();
		if (errorMsg != null) {
			throw new PrivavikCoreException(errorMsg);
		}
	}

	public String getInstallationDirectoryPathString() {
		return Util
				.flipPathSeparatorsForward(prefs
						.getString(Geronimo2Constant.GERONIMO_HOME_KEY));
	}

	public String getJDKPathString() throws Exception {
		return Util.flipPathSeparatorsForward(Util
				.getJavaVMLocation(ServerPreferencesUtils
						.getJDKInstallationName(prefs)));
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
		return Geronimo2LauncherPlugin.getInstance();
	}

	public String javaClassnameNameForJspPath(String theJspPath) {
		// The result is recorded before returning so jspPathForJavaClassname can map it back; a
		// later path yielding the same class name replaces the earlier mapping.
		String jasperName = JSP_PACKAGE_PREFIX + "."
				+ JspUtil.makeJavaPackage(theJspPath);
		javaToJspName.put(jasperName, theJspPath);
		return jasperName;
	}

	public boolean isProducedBy(String theJavaFilename) {
		return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
	}

	public String jspPathForJavaClassname(String theJavaClassName) {
		String jspFromClassName = (String) javaToJspName.get(theJavaClassName);
		String jspfName = theJavaClassName;
		// A class name never produced by javaClassnameNameForJspPath in this instance comes back
		// unchanged.
		return jspFromClassName != null ? jspFromClassName : jspfName;
	}

	public String getRelativePackagedDeploymentLocation() {
		return Geronimo2Constant.DEPLOY_DIR_NAME;
	}

	public boolean isSupportedModel(int theModel) {
		return true;
	}

	public boolean useSuffixOnExplodedDirs() {
        return true;
    }

	public Image getSmallImage() {
		// After the first successful creation the same Image object is returned on every call.
		if (smallImage != null) {
			return smallImage;
		}

		try {
			URL imageURL = getImageURL();
			smallImage = imageURL == null ? null : ImageDescriptor.createFromURL(
					imageURL).createImage();
			return smallImage;
		} catch (MalformedURLException e) {
			Geronimo2LauncherPlugin.getDefault().log(
					"Error initializing default image descriptor." + e);

			return null;
		}
	}

	public String getExplodedRootContextDirName() {
		return "root";
	}

	public void afterDeployment(IPath theDeploymentPath,
			boolean theIsExplodedFlag, int theProjectType)
			throws PrivavikCoreException {
	}

	public void beforeUndeployment(IPath theDeploymentPath,
			boolean theIsExplodedFlag, int theProjectType)
			throws PrivavikCoreException {
	}

	/**
	 * Returns the root of the preference site
	 */
	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.geronimo2.preferencepage";
	}

	/**
	 * Returns null when configured, otherwise the validation message, the string form of
	 * isConfigured's boolean.
	 */
	public String getValidationMessage() {
		try {
			validateConfiguration();
			return null;
		} catch (PrivavikCoreException ex) {
			return ex.getMessage();
		}
	}
	
	/**
	 * Creates a new launch configuration to start this server.
	 * 
	 * @return a new launch configuration for this server
	 * @throws PrivavikCoreException
	 */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration() 
	throws PrivavikCoreException {
		// The debug flag comes from the same START_IS_DEBUG preference that start uses, but unlike
		// start no validateConfiguration call runs first.
		try {
			// Any failure, including a bad image URL, is wrapped in PrivavikCoreException.
			return new Geronimo2Manager().createLaunchConfiguration(prefs.getBoolean("START_IS_DEBUG"), 
				getId(), getName(), getLauncherPlugin().getBundle().getSymbolicName(), getClass().getName(), getImageURL().toString(), getBaseDeploymentLocation());
		} catch (Exception e) {
			throw new PrivavikCoreException(e);
		}
	}

	public URL getImageURL() throws MalformedURLException {
		URL installURL = Geronimo2LauncherPlugin.getInstance()
				.getDescriptor().getInstallURL();
		// Resolved relative to the plugin's install location, so the icon must sit under icons in
		// the installed plugin.
		URL imageURL = new URL(installURL, "icons/geronimo_logo.gif");
		return imageURL;
	}

}
