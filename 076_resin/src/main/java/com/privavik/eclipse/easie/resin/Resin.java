/*
 * Adapts a Resin installation to the AppServer contract. Start, shutdown and launch-configuration
 * requests go to a ResinManager that a subclass supplies, and settings come from the preference
 * store captured at construction. Each of these actions first runs validateConfiguration, which
 * hands off to the plugin's isConfigured check, so a bad home or config path stops the action
 * before any process is touched. It also maps JSP paths to generated Java class names and back,
 * and it remembers each mapping so that the reverse lookup can return the exact original path.
 */
package com.privavik.eclipse.easie.resin;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.AppServer;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public abstract class Resin extends AppServer {

  // instance vars 
  private ResinLauncherPlugin plugin;

  /**
   * Reverse lookup filled by javaClassnameNameForJspPath, keyed by generated class name with the
   * JSP path as value. It only grows.
   */
  private HashMap             javaToJspName;

  private IPreferenceStore    prefs;
  
  private Image smallImage;

  // *************************************************************************
  // Constructor methods

  /**
   * Constructor : initializes the instance vars of this object. 
   */
  public Resin(ResinLauncherPlugin thePlugin) {
    plugin        = thePlugin;
    prefs         = thePlugin.getPreferenceStore();
    javaToJspName = new HashMap();
  }

  // *************************************************************************
  // public methods

  /** See interface for details 
   * @throws PrivavikCoreException */
  public void start() throws PrivavikCoreException {
    // The run or debug mode comes from the START_IS_DEBUG preference. start(boolean) launches
    // first, and the inherited no-argument start runs after it.
    start(prefs.getBoolean("START_IS_DEBUG"));
    super.start();
  }


  /** See interface for details 
   * @throws PrivavikCoreException */
  public void start(boolean isDebug) throws PrivavikCoreException {
    try {
      // Validates before launching, so a misconfigured server fails before any launch is made.
      // Every failure is wrapped in PrivavikCoreException.
      validateConfiguration();
      getManager().start(getId(), isDebug, getName());
      super.start(isDebug);
    } catch (Exception e) {
      throw new PrivavikCoreException(e);
    }
  }


  /** See interface for details */
  public void shutdown() {
    try {
      // When the configuration is invalid, stop is never attempted and the validation message goes
      // to the error dialog below.
      validateConfiguration();
      getManager().stop(getId());
      super.shutdown();
    } catch (Exception e) {
      // Failures are logged and shown in a dialog with no parent shell instead of being thrown.
      getPlugin().log("Error stopping Resin: " + e.getMessage());
      MessageDialog.openError(null, ResinLauncherPlugin.getInstance()
          .getResourceString("Resin_dialog_errorstoppingresin_title"), e
          .getMessage());
    }
  }


  /** {@inheritDoc} */
  public boolean isConfigured() {
    try {
      // Validation's message is discarded here; getValidationMessage returns it instead.
      validateConfiguration();
      return true;
    } catch (PrivavikCoreException e) {
      return false;
    }
  }


  /** See interface for details */
  public boolean isEnabled() {
    return getPreferences().getBoolean("SERVER_ENABLEMENT");
  }


  // *************************************************************************
  // additional public methods
  
  protected abstract ResinManager getManager();

  /**
   * Validates the configuration of this server through the plugin's
   * configuration check.
   * @throws PrivavikCoreException 
   */
  public void validateConfiguration() throws PrivavikCoreException {
    String errorMsg = getPlugin().isConfigured();
    if (errorMsg != null) {
      throw new PrivavikCoreException(errorMsg);
    }
  }


  public String getInstallationDirectoryPathString() {
    return Util.flipPathSeparatorsForward(getPreferences().getString(
        ResinConstant.RESIN_HOME_KEY));
  }


  public String getJDKPathString() throws Exception {
    return Util.flipPathSeparatorsForward( Util.getJavaVMLocation(  ServerPreferencesUtils.getJDKInstallationName(getPreferences() ) ) );
  }


  public String javaClassnameNameForJspPath(String theJspPath) {
    try {
      // Escapes in order: underscore to _0, hyphen to _22d, dot to __, slash to ._, and then the
      // first character is dropped. Underscores go first so the ones added by later steps are not
      // escaped again. Example: /a_b-c.jsp becomes /a_0b-c.jsp, then /a_0b_22dc.jsp, then
      // /a_0b_22dc__jsp, then ._a_0b_22dc__jsp, and finally _a_0b_22dc__jsp.
      String fullName = StringUtils.replace(StringUtils.replace(StringUtils
          .replace(StringUtils.replace(theJspPath.toLowerCase(), "_", "_0"),
              "-", "_22d"), ".", "__"), "/", "._").substring(1);
      javaToJspName.put(fullName, theJspPath);
      return fullName;
    } catch (Exception e) {
    }
    return null;
  }


  public boolean isProducedBy(String theJavaFilename) {
    return true;
  }


  public String jspPathForJavaClassname(String theJavaClassName) {
    String jspFromClassName = (String) javaToJspName.get(theJavaClassName);
    String jspfName         = theJavaClassName;
    // A name that was not produced by the forward conversion comes back unchanged.
    return jspFromClassName != null ? jspFromClassName : jspfName;
  }


  public String getRelativePackagedDeploymentLocation() {
    return "webapps";
  }


  public boolean useSuffixOnExplodedDirs() {
    return false;
  }

  
  public Image getSmallImage() {
    if(smallImage != null )
      return smallImage;

    try {
      URL URL = getImageURL();
      // A null URL leaves the cache empty, so the next call tries again.
      smallImage = URL != null ? ImageDescriptor.createFromURL(URL).createImage() : null;
      return smallImage;
    } catch(MalformedURLException e) {
      ResinLauncherPlugin.getInstance().log(
            "Error initializing default image descriptor." + e);
      return null;
    }
  }



  // *************************************************************************
  // protected methods

  protected ResinLauncherPlugin getPlugin() {
    return plugin;
  }


  protected IPreferenceStore getPreferences() {
    return prefs;
  }

  
  public String getExplodedRootContextDirName() {
    return null;
  }


  /* (non-Javadoc)
   * @see com.privavik.eclipse.easie.core.AppServer#getValidationMessage()
   */
  public String getValidationMessage() {
    try {
      validateConfiguration();
    } catch( PrivavikCoreException ex ) {
      // Returns the plugin's prompt text for the first failed check, or null when the server is
      // configured.
      return ex.getMessage();
    }
    return null;
  }
  
  public ILaunchConfigurationWorkingCopy createLaunchConfiguration() throws PrivavikCoreException {
    try {
      // Uses the same preferences as start but runs nothing. Any failure, including a bad image
      // URL, is wrapped.
      return (getManager().createLaunchConfiguration(prefs.getBoolean("START_IS_DEBUG"), getId(), getName(), 
          getLauncherPlugin().getBundle().getSymbolicName(), getClass().getName(), getImageURL().toString(), 
          getBaseDeploymentLocation()));
    } catch( Exception e ) {
      throw new PrivavikCoreException(e);
    }
  }
  
  public URL getImageURL() throws MalformedURLException {
    URL installURL = ResinLauncherPlugin.getInstance().getDescriptor().getInstallURL();
    URL imageURL = new URL(installURL, "icons/resin_logo.gif");
    return imageURL ;
  }
}
