/*
 * Adapts a JBoss installation to the IAppServer contract. Start, shutdown and launch-configuration
 * creation delegate to a JBossManager that is built fresh on every call and keyed by getId();
 * start and shutdown first run validateConfiguration, which turns the plugin's error message into
 * an exception. Paths come from the plugin preference store. Every deployment location resolves to
 * the "deploy" folder under the server directory that a subclass supplies. A per-instance map
 * records each generated JSP class name so it can later be mapped back to its JSP path.
 */
package com.privavik.eclipse.easie.jboss;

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

public abstract class JBoss implements IAppServer {
  /**
   * Prefix of every class name built by javaClassnameNameForJspPath; isProducedBy tests for it.
   */
  static private String             JSP_PACKAGE_PREFIX = "org.apache.jsp";
  private JBossLauncherPlugin       plugin;
  /**
   * Maps generated class name to JSP path. It is filled only by javaClassnameNameForJspPath and is
   * never cleared, so reverse lookups work only for names this instance produced; a repeated path
   * overwrites the same key.
   */
  private HashMap                   javaToJspName;
  private IPreferenceStore          prefs;
  /**
   * Stays null until the first successful getSmallImage call, then is reused.
   */
  private Image                     smallImage;

  abstract protected String getServerDirectoryPathString();

  /**
   * The manager holds only the plugin, so nothing carries over between calls.
   */
  protected JBossManager getManager() {
    return new JBossManager(plugin);
  }

  public JBoss(JBossLauncherPlugin thePlugin) {
    plugin = thePlugin;
    prefs = thePlugin.getPreferenceStore();
    javaToJspName = new HashMap();
  }

  public void start() throws PrivavikCoreException {
    // The debug flag is read from the "START_IS_DEBUG" preference on every call, the same key that
    // createLaunchConfiguration uses.
    start(prefs.getBoolean("START_IS_DEBUG"));
  }

  public void start(boolean isDebug) throws PrivavikCoreException {
    try {
      // Validation runs first, so a bad configuration throws before breakpoints are re-registered
      // or anything is launched. Any exception, checked or not, is wrapped in
      // PrivavikCoreException.
      validateConfiguration();

      // Re-register all JSP breakpoints
      JSPDebugUtility.getInstance().reregisterJSPBreakpoints();

      getManager().start(getId(), isDebug);
    } catch (Exception e) {
      throw new PrivavikCoreException(e);
    }

  }

  /**
   * Failures are not rethrown: they are logged and shown in an error dialog with a null parent
   * shell, so callers cannot tell that the stop failed.
   */
  public void shutdown() {
    try {
      validateConfiguration();
      getManager().stop(getId());
    } catch (Exception e) {
      plugin.log("Error stopping JBoss: " + e.getMessage());
      MessageDialog.openError(null, "Error stopping JBoss", e.getMessage());
    }
  }

  /**
   * Only PrivavikCoreException is caught; any other exception raised during validation propagates.
   */
  public boolean isConfigured() {
    try {
      validateConfiguration();
      return true;
    } catch (PrivavikCoreException e) {
      return false;
    }
  }

  public boolean isEnabled() {
    return plugin.getPreferenceStore().getBoolean(
        "SERVER_ENABLEMENT");
  }

  /**
   * A null message from the plugin means it is configured; any non-null string becomes the
   * exception message.
   */
  public void validateConfiguration() throws PrivavikCoreException {
    String errorMsg = plugin.isConfigured();
    if (errorMsg != null) {
      throw new PrivavikCoreException(errorMsg);
    }
  }

  protected String getInstallDirectoryPathString() {
    return Util.flipPathSeparatorsForward(prefs.getString(JBossConstant.JBOSS_HOME_KEY));
  }

  public String getServerName() {
    // Trimmed only when the preference returns non-null, so a null value passes through unchanged.
    String serverName = prefs.getString(JBossConstant.SERVER_NAME_KEY);
    if (serverName != null) {
      serverName = serverName.trim();
    }
    return serverName;
  }

  protected String getJBossProjectDirectoryPathString() {
    // Plain concatenation: a server directory "/opt/jb/server/default" gives
    // "/opt/jb/server/default/deploy".
    return getServerDirectoryPathString() + "/deploy";
  }

  /**
   * Resolves the selected JDK installation name to its location; any failure surfaces as a plain
   * Exception to the caller.
   */
  protected String getJDKPathString() throws Exception {
    return Util.flipPathSeparatorsForward(
        Util.getJavaVMLocation(
            prefs.getString(
                 "JDK_INSTALLATION_NAME")));
  }

  public String javaClassnameNameForJspPath(String theJspPath) {

    // The name is the prefix, a dot, then whatever JspUtil.makeJavaPackage returns for the path;
    // storing the pair lets jspPathForJavaClassname reverse it.
    String jasperName = 
                      JSP_PACKAGE_PREFIX + "." 
                      + JspUtil.makeJavaPackage(theJspPath);
    javaToJspName.put(jasperName, theJspPath);
    return jasperName;

  }

  /**
   * A raw prefix test with no trailing dot, so any name beginning with those characters matches.
   */
  public boolean isProducedBy(String theJavaFilename) {
    return theJavaFilename.startsWith(JSP_PACKAGE_PREFIX);
  }

  /**
   * Returns the recorded JSP path, or the class name unchanged when this instance never produced
   * it.
   */
  public String jspPathForJavaClassname(String theJavaClassName) {

    String jspFromClassName = (String) javaToJspName.get(theJavaClassName);

    String jspfName = theJavaClassName;

    return jspFromClassName != null ? jspFromClassName : jspfName;
  }

  /**
   * The project type is ignored: exploded and packaged deployments both go to the deploy
   * directory.
   */
  public String getExplodedDeploymentLocation(int theJ2EEProjectType) {
    return getPackagedDeploymentLocation(theJ2EEProjectType);
  }

  public String getPackagedDeploymentLocation(int theServerProjectTypeFlag) {
    return getJBossProjectDirectoryPathString();
  }

  /**
   * Every model number is accepted.
   */
  public boolean isSupportedModel(int theModel) {

    return true;

  }

  public boolean useSuffixOnExplodedDirs() {
    return true;
  }

  /**
   * A failed or null creation leaves smallImage null, so the next call tries again.
   */
  public Image getSmallImage() {
    if (smallImage != null)
      return smallImage;
    try {
      URL installURL = JBossLauncherPlugin.getInstance().getBundle().getEntry("/");
      URL imageURL = new URL(installURL, "icons/jboss_logo.gif");
      smallImage = imageURL != null ? ImageDescriptor.createFromURL(imageURL).createImage() : null;
    } catch (MalformedURLException e) {
      JBossLauncherPlugin.getDefault().log(
        "Error initializing default image descriptor." + e);
      smallImage = null;
    }
    return smallImage;
  }

  public String getExplodedRootContextDirName() {
    return null;
  }

  protected JBossLauncherPlugin getPlugin() {
    return plugin;
  }

  protected IPreferenceStore getPrefs() {
    return prefs;
  }

  /**
   * Returns null when configured; otherwise returns the validation message.
   */
  public String getValidationMessage() {
    try {
      validateConfiguration();
      return null;
    } catch (PrivavikCoreException ex) {
      return ex.getMessage();
    }
  }

  public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException
  {
    try
    {
      // Unlike start, no validation runs first, and any exception is wrapped.
      return getManager().createLaunchConfiguration(getId(), getName(), prefs.getBoolean("START_IS_DEBUG"));
    } catch (Exception e)
    {
      throw new PrivavikCoreException(e);
    }
  }
}
