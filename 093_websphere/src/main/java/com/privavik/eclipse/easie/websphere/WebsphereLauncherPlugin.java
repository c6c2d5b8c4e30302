package com.privavik.eclipse.easie.websphere;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEPlugin;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

/**
 * Manage the state of the Websphere Launcher plugin.
 */
public class WebsphereLauncherPlugin extends EASIEPlugin implements
		IStartup {

	// the singleton reference to the Websphere server 
	// manager plugin
	private static WebsphereLauncherPlugin plugin;

	/**
	 * Construct the Websphere application server manager
	 * plugin.  Let the ancestor prepare for the persistent
	 * properties and dialogs to come.
	 */
	public WebsphereLauncherPlugin() {
		super();
		// The singleton is set before anything else. Websphere4's static fields call getInstance()
		// while that class initializes, so Websphere4 must not load before this assignment.
		plugin = this;
		// A missing bundle is only logged and construction continues. Resource lookups for prompts
		// and names then depend on the ancestor's handling of a bundle that was never set.
		try {
			// tell the ancestor the resource bundle to use
			// for persistent properties 
		    setResourceBundle(PropertyResourceBundle.getBundle(WebsphereConstant.PROPERTY_FILENAME_ROOT));
		}
		catch (MissingResourceException ex) {
			// can't find the property bundle, the ancestor uses
			// this bundle to prompt for and persist IDE 
			// preferences
		    log("Can't find resource bundle '" + WebsphereConstant.PROPERTY_FILENAME_ROOT +
		        "'. Exception: " + ex);
		}
		//use this opportunity to initialize the preference store
		getPreferenceStore();
	}

	/**
	 * Return the Websphere server manager plugin
	 * singleton
	 */
	public static WebsphereLauncherPlugin getInstance() {
		return plugin;
	}

	/*
	 * @see org.eclipse.core.runtime.Plugin#startup()
	 */
	public void startup() throws CoreException {
		// Websphere4.getDefault() runs after the ancestor starts up and registers the server.
		// earlyStartup calls this again, but the null check in getDefault keeps registration
		// single.
		super.startup();
		//initialize the default Websphere manager to get it in the
		//list
		Websphere4.getDefault();
	}

	/*
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		try {
			// A startup failure is printed and not rethrown.
			startup();
		} catch (CoreException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Determine whether enough plugin preferences exist
	 * to produce an initial a JVM launch command.  Return 
	 * a prompt for a missing preference, or null. 
	 */
	public String isConfigured() {
		
		// verify the Websphere installation directory 
		IPreferenceStore prefs = getPreferenceStore();
		String websphereHome = prefs.getString(WebsphereConstant.WEBSPHERE_HOME_KEY);
		// The home directory must be non-empty and an existing directory. Otherwise the prompt
		// text is returned, not its key.
		if ((websphereHome == null) || (websphereHome.length() == 0) ||
		    !(new File(websphereHome)).isDirectory()) {
			return getResourceString(WebsphereConstant.WEBSPHERE_HOME_PROMPT_KEY);
		}
		// let the ancestor has a chance to verify stuff
		String errorKey = super.isConfigured();
		// The derived values are rebuilt only after both checks pass, and on every successful
		// call. That way they track the current home and JDK preferences.
		if (errorKey != null) {
			return errorKey;
		}
		
		// construct any single valued properties that will be
		// inserted into the Java command at run time
		buildExternalLibraryPath();
		buildCorbaPaths();
		buildJavaLibraryPath();
		
		// return success
		return null;
	}

	/*
	 * Build the external directories element using the installation directory
	 * and the JDK library.
	 */
	private void buildExternalLibraryPath() {

	    // With JDK "/opt/jdk" and home "/opt/ws" on Unix, the result is
	    // "/opt/jdk/lib:/opt/ws/classes:/opt/ws/lib:/opt/ws/lib/ext:/opt/ws/web/help", wrapped in
	    // double quotes. Separators come from the platform, and the home is used as stored.
	    String jdkDir = 
	        JavaVMUtility.getVMInstallLocation(
	            ServerPreferencesUtils.getJDKInstallationName(getPreferenceStore())).getAbsolutePath();
	    String rootDir = 
	        getPreferenceStore().getString(WebsphereConstant.WEBSPHERE_HOME_KEY);
	    
	    StringBuffer libraryPath = new StringBuffer(256);
	    libraryPath.append('"');
	    libraryPath.append(jdkDir);
	    libraryPath.append(File.separator);
	    libraryPath.append("lib");
	    libraryPath.append(File.pathSeparator);
	    libraryPath.append(rootDir);
	    libraryPath.append(File.separator);
	    libraryPath.append("classes");
	    libraryPath.append(File.pathSeparator);
	    libraryPath.append(rootDir);
	    libraryPath.append(File.separator);
	    libraryPath.append("lib");
	    libraryPath.append(File.pathSeparator);
	    libraryPath.append(rootDir);
	    libraryPath.append(File.separator);
	    libraryPath.append("lib");
	    libraryPath.append(File.separator);
	    libraryPath.append("ext");
	    libraryPath.append(File.pathSeparator);
	    libraryPath.append(rootDir);
	    libraryPath.append(File.separator);
	    libraryPath.append("web");
	    libraryPath.append(File.separator);
	    libraryPath.append("help");
	    libraryPath.append('"');
        
	    getPreferenceStore().setValue(WebsphereConstant.EXTERNAL_DIRS_KEY, libraryPath.toString());
	}

	/*
	 * Build file definitions for the Corba properties.
	 */
	private void buildCorbaPaths() {

	    String rootDir = 
	        getPreferenceStore().getString(WebsphereConstant.WEBSPHERE_HOME_KEY);
	    
	    StringBuffer startupCorba = new StringBuffer(128);
	    startupCorba.append('"');
	    // The home directory is inserted exactly as stored, and the whole value is quoted.
	    startupCorba.append("file:/");
	    startupCorba.append(rootDir);
	    startupCorba.append("/properties/sas.server.props");
	    startupCorba.append('"');
	    
	    getPreferenceStore().setValue(WebsphereConstant.STARTUP_CORBA_KEY, startupCorba.toString());

	    // Shutdown runs as a client, so it gets the client properties file rather than the server
	    // one.
	    StringBuffer shutdownCorba = new StringBuffer(128);
	    shutdownCorba.append('"');
	    shutdownCorba.append("file:/");
	    shutdownCorba.append(rootDir);
	    shutdownCorba.append("/properties/sas.client.props");
	    shutdownCorba.append('"');
	    
	    getPreferenceStore().setValue(WebsphereConstant.SHUTDOWN_CORBA_KEY, shutdownCorba.toString());
	}

	/**
	 * Build the Java library path from the JDK and Websphere bin
	 * directories plus any optional library entries
	 */
	private void buildJavaLibraryPath() {
		IPreferenceStore prefs = getPreferenceStore();
	    StringBuffer libraryPath = new StringBuffer(128);
	    
	    libraryPath.append('"');
	    // With JDK "/opt/jdk" and home "/opt/ws" on Unix, this builds "/opt/jdk/bin:/opt/ws/bin"
	    // before the closing quote.
	    libraryPath.append(
	        JavaVMUtility.getVMInstallLocation(
	            ServerPreferencesUtils.getJDKInstallationName(prefs)).getAbsolutePath());
	    libraryPath.append(File.separator);
	    libraryPath.append("bin");
	    libraryPath.append(File.pathSeparator);
	    libraryPath.append(prefs.getString(WebsphereConstant.WEBSPHERE_HOME_KEY));
	    libraryPath.append(File.separator);
	    libraryPath.append("bin");
	    
	    String optValue = 
	        prefs.getString("OPT_LIBRARYPATH1");
	    // Optional entries are added only when OPT_LIBRARYPATH1 is not blank. Quotes inside each
	    // entry are stripped because the whole path is quoted once at its ends.
	    if (optValue != null && optValue.trim().length() > 0) {

		    ParameterizedArgument[] optLibs = {
		            new ParameterizedArgument(null, "OPT_LIBRARYPATH1",
		                    1, true)
		        };
		    String[] optEntries = 
			        ParameterizedArgument.convertToStringArray(optLibs, prefs);
		    for (int i = 0; i < optEntries.length; i++) {
			    libraryPath.append(File.pathSeparator);
			    libraryPath.append(optEntries[i].replaceAll("\"", ""));
		    }

	    }
	    
	    
	    libraryPath.append('"');
	    
	    // This value is consumed by the -Djava.library.path entry in STARTUP_VM_ARGS.
	    prefs.setValue("LIBRARY_PATH", libraryPath.toString());
	}

}
