package com.privavik.eclipse.easie.geronimo1;

import org.apache.jasper.compiler.JspUtil;
import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer2;
import com.privavik.eclipse.wdt.jsp.debug.JSPDebugUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The core class for launching Geronimo
 */
public class Geronimo1 implements IAppServer2 {
  /**
   * Read during class initialization, so GeronimoLauncherPlugin must already be constructed; if
   * getInstance() still returns null, loading this class fails.
   */
  private static String TYPE_NAME = GeronimoLauncherPlugin.getInstance().getResourceString("Geronimo1_server_typename");   //$NON-NLS-1$

  // Package prefix of the java class names of compiled JSP's.
  private static String JSP_PACKAGE_PREFIX = "org.apache.jsp";  //$NON-NLS-1$

  /**
   * This id names the launch that start() creates and shutdown() later looks up, so both must see
   * the same value.
   */
  private static String DEFAULT_INST_ID = GeronimoLauncherPlugin.getInstance().getResourceString("Geronimo1_server_instanceid");       //$NON-NLS-1$
  private static String DEFAULT_INST_NAME = GeronimoLauncherPlugin.getInstance().getResourceString("Geronimo1_server_instancename"); //$NON-NLS-1$
  
  // The shared instance.
  private static Geronimo1 defaultInstance;

  private GeronimoLauncherPlugin plugin;

  // maps java package/class names to jsp name
  private HashMap javaToJspName;
  
  private IPreferenceStore prefs;
  
  private Image smallImage;

  /**
   * Returns the singleton instance of the server plugin. Creating the default instance
   * automatically registers it with the EASIECore.
   * 
   * @return the singleton instance of the server plugin.
   * 
   */
  public static Geronimo1 getDefault() {
    // Only the first call creates the instance and registers it with EASIECore; later calls return
    // it without registering again.
    if (defaultInstance == null) {
      defaultInstance = new Geronimo1(GeronimoLauncherPlugin.getInstance());
      EASIECore.getDefault().registerServer(defaultInstance);
    }
    return defaultInstance;
  }

  /**
   * Create an IAppServer instance with the specified EASIEPlugin. The global instance
   * is managed through the singleton getDefault() method.
   * 
   * @param thePlugin the WDT plugin object
   * 
   */
  public Geronimo1(GeronimoLauncherPlugin thePlugin) {
    // Logging and configuration checks go through the shared plugin instance, while preferences
    // come from the argument.
    plugin = GeronimoLauncherPlugin.getInstance();
    prefs = thePlugin.getPreferenceStore();
    javaToJspName = new HashMap();
  }

  /**
   * Start up the server. Starts up the specified Geronimo instance in the target environment,
   * in "run" or "debug" mode as set in the preferences.
   * 
   * @throws PrivavikCoreException on any error that occurs during server launch
   */
  public void start() throws PrivavikCoreException {
    // An unset START_IS_DEBUG reads as false, so the server then starts in run mode.
    start(prefs.getBoolean("START_IS_DEBUG")); //$NON-NLS-1$
  }

  /**
   * Start up the server. Starts up the specified Geronimo instance in the target environment,
   * in either "run" or "debug" modes.
   * 
   * @param isDebug a boolean value that determines whether to start in "run" (false) or
   *                "debug" (true) mode.
   * @throws PrivavikCoreException on any error that occurs during server launch
   */
  public void start(boolean isDebug) throws PrivavikCoreException {
    try {
      // Validation must come first. Besides checking the home directory, it writes the JDK_HOME
      // and LIBRARY_PATH preferences that the launch arguments are built from. An invalid setup
      // stops here, before any breakpoints are touched or a process is started.
      validateConfiguration();

      JSPDebugUtility.getInstance().reregisterJSPBreakpoints();
      // Invoke the manager to launch Geronimo
      new GeronimoManager().start(getId(), isDebug);
    } catch (Exception e) {
      // Every failure, unchecked ones included, reaches callers as a PrivavikCoreException.
      throw new PrivavikCoreException(e);
    }
  }

  /**
   * Shut down the server. Shuts down the specified Geronimo instance.
   */
  public void shutdown() {
    try {
      // Validation also refreshes the preferences; if it fails, the stop request is skipped
      // entirely.
      validateConfiguration();

      new GeronimoManager().stop(getId());
    } catch (Exception e) {
      // Errors are not rethrown; they are logged and shown in a dialog with no parent shell.
      plugin.log("Error stopping Geronimo: " + e.getMessage());//$NON-NLS-1$
      MessageDialog.openError(null, "Error stopping Geronimo", e.getMessage());//$NON-NLS-1$
    }
  }

  /**
   * @return a boolean value representing whether the Geronimo plugin is configured.
   */
  public boolean isConfigured() {
    try {
      // Not a pure query: a successful check also rewrites JDK_HOME and LIBRARY_PATH.
      validateConfiguration();
    } catch (PrivavikCoreException e) {
      return false;
    }
    return true;
  }

  /**
   * @return a boolean value representing whether the Geronimo plugin is enabled.
   */
  public boolean isEnabled() {
    return plugin.getPreferenceStore().getBoolean("SERVER_ENABLEMENT"); //$NON-NLS-1$
  }
  
  /**
   * Perform various checks to validate plugin configuration. This method is called internally
   * and validates up the server home, whether it has been configured, and whether it is
   * installed correctly.
   * 
   * @throws PrivavikCoreException on invalid configuration, with a list of problems
   */
  public void validateConfiguration() throws PrivavikCoreException {
    // A null result means configured; anything else is a message to show, such as the Geronimo
    // home prompt text.
    String errorMsg = plugin.isConfigured();
    if (errorMsg != null) {
      throw new PrivavikCoreException(errorMsg);
    }
  }

  /*
   * Private helper method to deliver valid directory file paths to methods that need them.
   */

  private String getInstallationDirectoryPathString() {
    return Util.flipPathSeparatorsForward(prefs.getString(GeronimoConstant.GERONIMO_HOME_KEY));
  }

  public String getJDKPathString() throws Exception {

    return Util.flipPathSeparatorsForward(Util.getJavaVMLocation(prefs.getString("JDK_INSTALLATION_NAME"))); //$NON-NLS-1$
  }

  /**
   * @return the user-displayable type of this IAppServer object.
   */
  public String getTypeName() {
    return TYPE_NAME;
  }

  /**
   * @return the unique ID of this IAppServer instance.
   */
  public String getId() {
    return DEFAULT_INST_ID;
  }

  /**
   * @return the user-displayable name of this IAppServer instance.
   */
  public String getName() {
    return DEFAULT_INST_NAME;
  }

  /**
   * @return true
   */
  public boolean useSuffixOnExplodedDirs() {
    return true;
  }
  
  /**
   * Given the name and path of a .jsp, figure out what the fully-qualified java class name will be on the server.<br><br>
   * The name is the JSP package prefix combined with the (package) version of {@param theJspPath}.
   * The result is remembered so it can be mapped back to the jsp path.
   * 
   * @param theJspPath the relative, project-based, path of the jsp resource (with a leading '/' slash)
   * @return the fully-qualified java class name that will be paired with this jsp on the server
   */
  public String javaClassnameNameForJspPath (String theJspPath) {
    // Each call records the class name. A later path yielding the same class name replaces the
    // earlier entry, and entries are never removed.
    String jasperName = JSP_PACKAGE_PREFIX + "." + JspUtil.makeJavaPackage(theJspPath); //$NON-NLS-1$
    
    javaToJspName.put (jasperName, theJspPath);
    return jasperName;
  }
  
  /**
   * Returns true if the Java file with the passed in name has been produced by this server
   */
  public boolean isProducedBy (String theJavaFilename) {
    // A plain prefix test, independent of the recorded names, so any class under the prefix
    // counts; a null name throws.
    return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
  }

  /* Returns the remembered jsp path for the class name, or the class name itself if none is known. */      
  public String jspPathForJavaClassname (String theJavaClassName) {
    String jspfName = theJavaClassName;
    // Only names recorded through javaClassnameNameForJspPath on this instance resolve; the map is
    // held in memory only.
    String jspFromClassName = (String) javaToJspName.get(theJavaClassName);
    
    return (jspFromClassName != null) ? jspFromClassName : jspfName;
  }
  
  // Deployment hooks needed for interfaces. Currently no-ops. 
  public void afterDeployment(IPath theDeploymentPath, boolean theIsExplodedFlag, int theProjectType)
  throws PrivavikCoreException { }

  public void beforeUndeployment(IPath theDeploymentPath, boolean theIsExplodedFlag, int theProjectType)
    throws PrivavikCoreException { }
  
  /**
   * Returns the deployment location (for exploded projects) for the given project type
   * 
   * @param theJ2EEProjectType the project type
   * @return the deploy directory under the Geronimo home
   */
  public String getExplodedDeploymentLocation (int theJ2EEProjectType) {
    // The project type is not used; exploded and packaged deployments both go to the deploy
    // directory under the Geronimo home.
    return getInstallationDirectoryPathString() + File.separator + GeronimoConstant.DEPLOY_DIR_NAME;
  }

  /**
   * Returns the deployment location (for packaged projects) for the given project type
   * 
   * @param theServerProjectTypeFlag the project type
   * @return the deploy directory under the Geronimo home
   */
  public String getPackagedDeploymentLocation (int theServerProjectTypeFlag) {
    return getInstallationDirectoryPathString() + File.separator + GeronimoConstant.DEPLOY_DIR_NAME;
  }
    
  /** Deployments go to the deploy directory under the Geronimo home. */
  public String getRelativePackagedDeploymentLocation () {
    return GeronimoConstant.DEPLOY_DIR_NAME;
  }

  public PrivavikPlugin getLauncherPlugin () {
    return plugin;
  }

  /** Running while the launch that the manager started under this server's id has not ended. */
  public boolean isRunning () {
    ILaunch launch = JavaVMUtility.getLaunchByServerId(getId());
    return launch != null && !launch.isTerminated();
  }

  /* All models are supported */
  public boolean isSupportedModel (int theModel) { return true; }
  
  /**
   * Private no-argument constructor
   */
  private Geronimo1 () {
  }

  public Image getSmallImage() {
    // The image is created once and kept; after a failure null is returned and the next call tries
    // again.
    if (smallImage != null) return smallImage;
    URL installURL;
    try {
      installURL = GeronimoLauncherPlugin.getInstance().getBundle().getEntry("/");
      // Resolved relative to the plugin install location.
      URL imageURL =  new URL(installURL, "icons/geronimo_logo.gif"); //$NON-NLS-1$
      smallImage =  imageURL != null 
        ? ImageDescriptor.createFromURL(imageURL).createImage() 
        : null;
      return smallImage;
  
    } catch (MalformedURLException e) {
      GeronimoLauncherPlugin.getDefault().log("Error initializing default image descriptor." + e); //$NON-NLS-1$
    }
    return null;
  }


  public String getExplodedRootContextDirName() {
    return "root";
  }

public String getPreferenceRoot() {
	return "com.privavik.eclipse.easie.geronimo1.preferencepage";
}

public String getValidationMessage() {
	try {
			validateConfiguration();
		} catch (PrivavikCoreException ex) {
			// Returns the validation message, or null when configured; like isConfigured() it may
			// rewrite preferences.
			return ex.getMessage();
		}
		return null;	
}

public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
	try {
		// No validation runs here, so JDK_HOME and LIBRARY_PATH hold whatever the last successful
		// check stored. The debug flag comes from the preference, not from a start(boolean)
		// argument.
		return new GeronimoManager().createLaunchConfiguration(getId(), getName(), prefs.getBoolean("START_IS_DEBUG")); //$NON-NLS-1$
	} catch (Exception e) {
		throw new PrivavikCoreException(e);
	}
}
}
