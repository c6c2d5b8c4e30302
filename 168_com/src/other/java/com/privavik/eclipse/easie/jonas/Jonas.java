/*
 * Wraps a JOnAS server install behind the IAppServer interface, reading every setting from the
 * plugin's preference store. Each lifecycle call first runs validateConfiguration, which asks the
 * plugin to check the required paths and also refresh derived preferences such as JDK_HOME,
 * LIBRARY_PATH and ENDORSED_DIR. Only then is a new JonasManager created to launch the start or
 * stop process. It also maps JSP paths to generated Java class names in an instance map, so that
 * later reverse lookups can find the JSP again.
 */
package com.privavik.eclipse.easie.jonas;

import com.privavik.apache.jasper.compiler.JspUtil;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.wdt.jsp.debug.JSPDebugUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * This is the body of the JonAS <code>IAppServer</code> implementation.
 * 
 */
public abstract class Jonas implements IAppServer {

  /**
   * Prefix given to each generated JSP class name, and the only test isProducedBy applies.
   */
  private static String        JSP_PACKAGE_PREFIX = "org.apache.jsp";

  private JonasLauncherPlugin plugin;

  /**
   * Keyed by generated class name, valued by the JSP path it came from; it is filled only by
   * javaClassnameNameForJspPath and is never cleared.
   */
  private HashMap              javaToJspName;

  /**
   * The plugin's own store, so values the plugin derives during validation are visible here at
   * once.
   */
  private IPreferenceStore     prefs;

  private Image                smallImage;

  public Jonas(JonasLauncherPlugin thePlugin) {
    this.plugin = thePlugin;
    this.prefs = thePlugin.getPreferenceStore();
    this.javaToJspName = new HashMap();
  }

  public void start() throws PrivavikCoreException {
    // Uses the START_IS_DEBUG preference to choose debug mode.
    start(prefs.getBoolean("START_IS_DEBUG"));
  }

  public void start(boolean isDebug) throws PrivavikCoreException {
    try {
      // Validation must come first because it writes the derived preferences that the VM arguments
      // of the launch refer to.
      validateConfiguration();
      JSPDebugUtility.getInstance().reregisterJSPBreakpoints();
      new JonasManager(plugin).start(getId(), isDebug);
    }
    catch (Exception e) {
      // Any failure, checked or not, reaches the caller as a PrivavikCoreException.
      throw new PrivavikCoreException(e);
    }
  }

  public void shutdown() {
    try {
      validateConfiguration();
      new JonasManager(plugin).stop(getId());
    }
    catch (Exception e) {
      plugin.log("Error stopping Jonas: " + e.getMessage());
      MessageDialog.openError(null, JonasLauncherPlugin.getInstance()
          .getResourceString("Jonas_error_stoppingjonas"), e.getMessage());
    }
  }
  
  public boolean isConfigured() {
    try {
      // Has the same side effect as any validation: derived preferences are rewritten when the
      // check passes.
      validateConfiguration();
      return true;
    }
    catch (PrivavikCoreException e) {
      return false;
    }
  }

  public boolean isEnabled() {
	return prefs.getBoolean("SERVER_ENABLEMENT");
  }

  public void validateConfiguration() throws PrivavikCoreException {
    String errorMsg = plugin.isConfigured();
    if (errorMsg != null) {
      throw new PrivavikCoreException(errorMsg);
    }
  }

  public String getInstallDirectoryPathString() {
    return Util.flipPathSeparatorsForward(prefs.getString(JonasConstant.JONAS_HOME_KEY));
  }

  public String getJDKPathString() throws Exception {
    return Util.flipPathSeparatorsForward(Util.getJavaVMLocation(prefs.getString("JDK_INSTALLATION_NAME")));
  }

  public String javaClassnameNameForJspPath(String theJspPath) {
    // For example, a JSP path becomes "org.apache.jsp." followed by the package form that JspUtil
    // produces; storing the pair lets jspPathForJavaClassname invert the name later.
    String jasperName = JSP_PACKAGE_PREFIX + "." + JspUtil.makeJavaPackage(theJspPath);
    javaToJspName.put(jasperName, theJspPath);
    return jasperName;
  }

  public boolean isProducedBy(String theJavaFilename) {
    return (theJavaFilename.startsWith(JSP_PACKAGE_PREFIX));
  }

  public String jspPathForJavaClassname(String theJavaClassName) {
    String jspFromClassName = (String) javaToJspName.get(theJavaClassName);
    String jspfName = theJavaClassName;
    // Names that were never produced by this instance are returned unchanged.
    return jspFromClassName != null ? jspFromClassName : jspfName;
  }

  public String getExplodedDeploymentLocation(int theJ2EEProjectType) {
    return getPackagedDeploymentLocation(theJ2EEProjectType);
  }

  public String getPackagedDeploymentLocation(int theServerProjectTypeFlag) {
    // Flags other than 1 and 2 fall back to the apps directory, so a combined flag such as 3 gives
    // base + "/apps/autoload".
    String base = prefs.getString(JonasConstant.JONAS_BASE_KEY);
    String location = base + "/apps/autoload";
    
    // 1 = web module, 2 = EJB module, 4 = enterprise application
    switch (theServerProjectTypeFlag) {
    case 1:
      location = base + "/webapps/autoload";
      break;
    case 2:
      location = base + "/ejbjars/autoload";
      break;
    case 4:
      location = base + "/apps/autoload";
      break;
    default:
      location = base + "/apps/autoload";
      break;
    }
    return location;
  }

  public boolean isSupportedModel(int theModel) {
    return true;
  }

  public boolean useSuffixOnExplodedDirs() {
    return false;
  }

  public Image getSmallImage() {
    if (smallImage != null) {
      return smallImage;
    }

    try {
      URL installURL = JonasLauncherPlugin.getInstance().getBundle().getEntry("/");
      URL imageURL = new URL(installURL, "icons/jonas_logo.gif");
      // A null image is not cached, so later calls try to load it again.
      smallImage = (imageURL == null ? null : ImageDescriptor.createFromURL(imageURL).createImage());
      return smallImage;
    }
    catch (MalformedURLException e) {
      JonasLauncherPlugin.getDefault().log("Error initializing default image descriptor." + e);
      return null;
    }
  }

  public String getExplodedRootContextDirName() {
    return null;
  }

  public String getValidationMessage() {
    try {
      validateConfiguration();
      // A null result means the configuration passed; otherwise the plugin's prompt message is
      // returned.
      return null;
    }
    catch (PrivavikCoreException ex) {
      return ex.getMessage();
    }
  }

  public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
    try {
      // Debug mode again comes from START_IS_DEBUG, the same as in start().
      return new JonasManager(plugin).createLaunchConfiguration(getId(),
          getName(),
          prefs.getBoolean("START_IS_DEBUG"));
    }
    catch (Exception e) {
      throw new PrivavikCoreException(e);
    }
  }
}
