package com.privavik.eclipse.easie.websphere61;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.AppServer;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The WebSphere 6.1 server: started and stopped with the launch settings of WebsphereConstant,
 * read from the WebSphere 6.1 launcher's preferences.
 */
public class Websphere61 extends AppServer {

	/** The id other plug-ins look the server up by (EASIECore.getServer). */
	public static final String ID = "websphere61Server"; //$NON-NLS-1$

	/** The package of the servlets the server compiles JSPs into (as for WebSphere 4). */
	private static final String JSP_PACKAGE_PREFIX = "org.apache.jsp._"; //$NON-NLS-1$

	private static Websphere61 defaultInstance;

	private final WebsphereLauncherPlugin plugin = WebsphereLauncherPlugin.getInstance();

	private final Map<String, String> javaToJspName = new HashMap<String, String>();

	private Image smallImage;

	/** The shared instance, created and registered with EASIECore on the first call. */
	public static Websphere61 getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new Websphere61();
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}

	public String getId() {
		return ID;
	}

	public String getName() {
		return plugin.getResourceString("Websphere61_server_defaultinstancename"); //$NON-NLS-1$
	}

	public String getTypeName() {
		return plugin.getResourceString("Websphere61_server_typename"); //$NON-NLS-1$
	}

	public PrivavikPlugin getLauncherPlugin() {
		return plugin;
	}

	private IPreferenceStore getPreferences() {
		return plugin.getPreferenceStore();
	}

	public void start() throws PrivavikCoreException {
		start(getPreferences().getBoolean("START_IS_DEBUG")); //$NON-NLS-1$
	}

	public void start(boolean isDebug) throws PrivavikCoreException {
		try {
			validateConfiguration();
			launch(WebsphereConstant.STARTUP_CLASSPATH, WebsphereConstant.STARTUP_VM_ARGS,
					WebsphereConstant.STARTUP_PROGRAM_ARGS, WebsphereConstant.STARTUP_DIRECTORY_ARG, isDebug, false);
			super.start(isDebug);
		} catch (PrivavikCoreException e) {
			throw e;
		} catch (Exception e) {
			throw new PrivavikCoreException(e);
		}
	}

	public void shutdown() {
		try {
			validateConfiguration();
			launch(WebsphereConstant.SHUTDOWN_CLASSPATH, WebsphereConstant.SHUTDOWN_VM_ARGS,
					WebsphereConstant.SHUTDOWN_PROGRAM_ARGS, WebsphereConstant.SHUTDOWN_DIRECTORY_ARG, false, true);
			super.shutdown();
		} catch (Exception e) {
			plugin.log("Error stopping WebSphere 6.1: " + e.getMessage()); //$NON-NLS-1$
			MessageDialog.openError(null, plugin.getResourceString("Websphere61_dialog_errorstopping_title"), e.getMessage()); //$NON-NLS-1$
		}
	}

	/** A saved launch configuration with the start settings (the Websphere4 form). */
	public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
		IPreferenceStore prefs = getPreferences();
		try {
			return JavaVMUtility.createLaunchConfiguration(WebsphereConstant.STARTUP_CLASS,
					ParameterizedArgument.convertToStringArray(WebsphereConstant.STARTUP_CLASSPATH, prefs),
					ParameterizedArgument.convertToStringArray(WebsphereConstant.STARTUP_VM_ARGS, prefs),
					ParameterizedArgument.convertToStringArray(WebsphereConstant.STARTUP_PROGRAM_ARGS, prefs),
					WebsphereConstant.STARTUP_DIRECTORY_ARG.getParameterString(prefs),
					JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefs)),
					prefs.getBoolean("START_IS_DEBUG"), getId(), getName(), new JSPSourceLocator()); //$NON-NLS-1$
		} catch (Exception e) {
			throw new PrivavikCoreException(e);
		}
	}

	/** Start and stop run the same launcher class; the program arguments tell which. */
	private void launch(ParameterizedArgument[] theClasspath, ParameterizedArgument[] theVMArgs,
			ParameterizedArgument[] theProgramArgs, ParameterizedArgument theDirectory, boolean isDebug,
			boolean isShutdown) throws Exception {
		IPreferenceStore prefs = getPreferences();
		JavaVMUtility.showInDebugger(JavaVMUtility.execute(WebsphereConstant.STARTUP_CLASS,
				ParameterizedArgument.convertToStringArray(theClasspath, prefs),
				ParameterizedArgument.convertToStringArray(theVMArgs, prefs),
				ParameterizedArgument.convertToStringArray(theProgramArgs, prefs),
				theDirectory.getParameterString(prefs),
				JavaVMUtility.getVMInstall(ServerPreferencesUtils.getJDKInstallationName(prefs)), isDebug, getId(),
				getName(), new JSPSourceLocator(), isShutdown));
	}

	public boolean isConfigured() {
		return getValidationMessage() == null;
	}

	public boolean isEnabled() {
		return getPreferences().getBoolean("SERVER_ENABLEMENT"); //$NON-NLS-1$
	}

	public void validateConfiguration() throws PrivavikCoreException {
		String errorMsg = plugin.isConfigured();
		if (errorMsg != null) {
			throw new PrivavikCoreException(errorMsg);
		}
	}

	public String getValidationMessage() {
		return plugin.isConfigured();
	}

	public String getInstallationDirectoryPathString() {
		return Util.flipPathSeparatorsForward(getPreferences().getString(WebsphereConstant.WEBSPHERE_HOME_KEY));
	}

	public String getJDKPathString() throws Exception {
		return Util.flipPathSeparatorsForward(
				Util.getJavaVMLocation(ServerPreferencesUtils.getJDKInstallationName(getPreferences())));
	}

	/** The profile's application folder, where packaged modules go. */
	public String getRelativePackagedDeploymentLocation() {
		return "installableApps"; //$NON-NLS-1$
	}

	public String getExplodedRootContextDirName() {
		return "DefaultApplication.ear"; //$NON-NLS-1$
	}

	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.websphere61.preferencepage"; //$NON-NLS-1$
	}

	public boolean isSupportedModel(int theModel) {
		return true;
	}

	public boolean useSuffixOnExplodedDirs() {
		return true;
	}

	public boolean isProducedBy(String theJavaFilename) {
		return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
	}

	/** "/pages/index.jsp" gives "org.apache.jsp._index"; the pair is kept for the way back. */
	public String javaClassnameNameForJspPath(String theJspPath) {
		if (theJspPath == null || !theJspPath.endsWith(".jsp")) { //$NON-NLS-1$
			return null;
		}
		String javaName = JSP_PACKAGE_PREFIX
				+ theJspPath.substring(theJspPath.lastIndexOf('/') + 1, theJspPath.length() - 4);
		javaToJspName.put(javaName, theJspPath);
		return javaName;
	}

	/** The JSP a class was made from, else the class name itself. */
	public String jspPathForJavaClassname(String theJavaClassName) {
		String jspPath = javaToJspName.get(theJavaClassName);
		return jspPath != null ? jspPath : theJavaClassName;
	}

	/** The WebSphere logo of the plug-in (icons/websphere_logo.gif), made once; null when it cannot be read. */
	public Image getSmallImage() {
		if (smallImage == null) {
			try {
				URL imageURL = new URL(plugin.getDescriptor().getInstallURL(), "icons/websphere_logo.gif"); //$NON-NLS-1$
				smallImage = ImageDescriptor.createFromURL(imageURL).createImage(false);
			} catch (MalformedURLException e) {
				plugin.log("Error initializing default image descriptor." + e); //$NON-NLS-1$
			}
		}
		return smallImage;
	}
}
