/*
 * Adapts an Oracle AS / Orion server to the AppServer base class. Starting, stopping and creating
 * a launch configuration each first ask the plugin whether the setup is complete, then hand the
 * server's id and name to a new OracleManager. All settings come from the plugin's preference
 * store, which is captured as prefs at construction. A map filled by javaClassnameNameForJspPath
 * and read by jspPathForJavaClassname turns generated class names back into JSP paths. Because the
 * map belongs to this instance, a reverse lookup only finds names that the forward call produced
 * here.
 */
package com.privavik.eclipse.easie.oracle;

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

public abstract class Oracle extends AppServer {

	private OracleLauncherPlugin plugin;
	/**
	 * Maps generated Java names to the JSP paths they came from, for example "_a_b_jsp" to
	 * "/a/b.jsp".
	 */
	private HashMap              javaToJspName;
	private IPreferenceStore     prefs;
	/**
	 * Stays null until getSmallImage builds an image from a non-null URL, and is then reused on
	 * every later call.
	 */
	private Image						smallImage;
	
	public Oracle(OracleLauncherPlugin thePlugin) {
		plugin = thePlugin;
		prefs = thePlugin.getPreferenceStore();
		javaToJspName = new HashMap();
	}
	
	public void start() throws PrivavikCoreException {
		// The debug mode comes from the START_IS_DEBUG preference. After the overloaded start has
		// launched the process, the base class's no-argument start also runs.
		start(prefs.getBoolean("START_IS_DEBUG"));
		super.start();
	}
	
	public void start(boolean isDebug) throws PrivavikCoreException {
		try {
			// Validation runs first because the plugin's isConfigured also refreshes the JDK_HOME
			// and LIBRARY_PATH preferences that the launch arguments read. Any failure is rethrown
			// wrapped in PrivavikCoreException.
			validateConfiguration();
			// A new manager is built on each call; it keeps only the plugin, so no launch state
			// carries over between calls.
			new OracleManager(getPlugin()).start(getId(), isDebug, getName());
			super.start(isDebug);
		} catch (Exception e) {
			throw new PrivavikCoreException(e);
		}
	}

	public void shutdown() {
		try {
		    // Shutdown validates too, but failures are not rethrown: they are logged and shown in
		    // an error dialog with no parent shell, so callers never see an exception.
		    validateConfiguration();
			new OracleManager(getPlugin()).stop(getId(), getName());
			super.shutdown();
		} catch (Exception e) {
			getPlugin().log("Error stopping Oracle AS / Orion: " + e.getMessage());
			MessageDialog.openError(null, OracleLauncherPlugin.getInstance().getResourceString("Oracle_error_stoppingoracle"), e.getMessage());
		}
	}

	//----- Utility Methods -----------------------------------------------------

	public boolean isConfigured() {
        try {
            // Running the check still has the plugin's side effects on the preference store, even
            // when the result is only a boolean.
            validateConfiguration();
            return true;
        } catch (PrivavikCoreException e) {
            return false;
        }
    }
	
	public boolean isEnabled() {
		return getPlugin().getPreferenceStore().getBoolean("SERVER_ENABLEMENT");
	}
	
	public void validateConfiguration() throws PrivavikCoreException {
	    // The plugin returns null when the setup is usable, and otherwise a message that becomes
	    // the exception text.
	    String errorMsg = getPlugin().isConfigured();
	    if (errorMsg != null) {
	        throw new PrivavikCoreException(errorMsg);
	    }
	}
	
	public String getInstallationDirectoryPathString() {
		// ORION_HOME holds the install directory for both Orion and OC4J, and backslashes are
		// turned into forward slashes.
		return Util.flipPathSeparatorsForward(prefs.getString(OracleConstant.ORION_HOME_KEY));
	}
	
	public String getJDKPathString() throws Exception {
		return Util.flipPathSeparatorsForward(Util.getJavaVMLocation(ServerPreferencesUtils.getJDKInstallationName(prefs)));
	}
	
	public String javaClassnameNameForJspPath(String theJspPath) {
		try {
			String underPaths;
			String javaName;
			// Slashes are replaced first, then dots: "/a/b.jsp" becomes "_a_b.jsp" and then
			// "_a_b_jsp". That key is stored so the path can be recovered later. Two paths
			// differing only by '/' versus '.' map to the same key, and the later one wins.
			underPaths = theJspPath.replace('/', '_');
			javaName = underPaths.replace('.', '_');
			javaToJspName.put(javaName, theJspPath);
			return javaName;
		} catch (Exception e) {
			// A null path throws inside replace and ends up here, so the caller gets null.
			return null;
		}
	}
	
	public boolean isProducedBy(String theJavaFilename) {
		// A null filename throws NullPointerException here.
		return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
	}
	
	public String jspPathForJavaClassname(String theJavaClassName) {
		//----- Assume that it's a jspf name
		String jspFromClassName = (String)(javaToJspName.get(theJavaClassName));
		String jspfName = theJavaClassName;
		return jspFromClassName != null ? jspFromClassName : jspfName;
	}

	public String getRelativePackagedDeploymentLocation() {
		return "application-autodeploy";
	}

	public boolean isSupportedModel(int theModel) {
		return true;	// assume all model types are OK
	}
	
	public boolean useSuffixOnExplodedDirs() {
		return false;
	}
	
	public Image getSmallImage() {
		if (smallImage != null) {
			return smallImage;
		}
		try {
			URL imageURL = getImageURL();
			// A null URL leaves the cache empty, so the next call tries again.
			smallImage = imageURL != null?ImageDescriptor.createFromURL(imageURL).createImage():null;
			return smallImage;
		} catch (MalformedURLException e) {
			// The failure is logged but not cached, so every later call repeats the attempt.
			OracleLauncherPlugin.getInstance().log("Error initializing default image descriptor." + e);
			return null;
		}
	}
	
	public String getExplodedRootContextDirName() {
		return "defaultWebApp";
	}
	
	/**
	 * Returns null when the setup is valid, and the plugin's message otherwise.
	 */
	public String getValidationMessage() {
		try {
	            validateConfiguration();
	        } catch (PrivavikCoreException ex) {
	            return ex.getMessage();
	        }

		return null;
	}
	
    /**
     * The arguments must follow OracleManager.createLaunchConfiguration's order: debug flag, id,
     * name, bundle symbolic name, this runtime class name, image URL text, deployment location.
     */
    public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
		try {
			// Any failure, including building the image URL, is rethrown as PrivavikCoreException.
			return new OracleManager(getPlugin()).createLaunchConfiguration(
						prefs.getBoolean("START_IS_DEBUG"),
						getId(),
						getName(),
						getLauncherPlugin().getBundle().getSymbolicName(),
						getClass().getName(),
						getImageURL().toString(),
						getBaseDeploymentLocation()
			);
		} catch (Exception e) {
			throw new PrivavikCoreException(e);
		}
	}
    
    public URL getImageURL() throws MalformedURLException {
		// The logo path is resolved relative to the plugin's install location.
		URL installURL = OracleLauncherPlugin.getInstance().getDescriptor().getInstallURL();
		URL imageURL = new URL(installURL, "icons/oracle_logo.gif");
		return imageURL;
	}

	//----- Accessors -----------------------------------------------------------
	
	protected OracleLauncherPlugin getPlugin() {
		return plugin;
	}
	
	protected IPreferenceStore getPrefs() {
		return prefs;
	}

	
	//------ Constants ----------------------------------------------------------
	
	private static String JSP_PACKAGE_PREFIX = "__jspPage";

}
