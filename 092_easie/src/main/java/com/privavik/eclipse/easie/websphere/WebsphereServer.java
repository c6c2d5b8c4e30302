/*
 * Describes this server family's fixed layout to the shared server base class: how generated JSP
 * servlet class names map back to JSP paths, where packaged and exploded apps go, which models are
 * accepted, and which logo and preferences to use. The name mapping is kept per instance, so
 * jspPathForJavaClassname only resolves names that this same object produced earlier through
 * javaClassnameNameForJspPath.
 */
package com.privavik.eclipse.easie.websphere;

import com.privavik.eclipse.easie.core.EASIEServer;
import com.privavik.eclipse.easie.core.preference.IServerPreferences;
import com.privavik.eclipse.easie.websphere.preference.WebspherePreferences;
import com.privavik.eclipse.easie.websphere4.Websphere4LauncherPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

abstract public class WebsphereServer extends EASIEServer {
  private static String JSP_PACKAGE_PREFIX = "org.apache.jsp._";
  /**
   * Only javaClassnameNameForJspPath fills this map. Two JSPs with the same file name in different
   * folders share one key, so the later call wins.
   */
  private HashMap<String, String> javaToJspName = new HashMap<String, String>();
	
  /**
   * Computes the generated Java class name for a jsp path and
   * remembers the mapping back to the jsp path.
   */
  public final String javaClassnameNameForJspPath(String theJspPath) {
    // Keeps the part after the last slash and drops its last four characters, whatever they are:
    // "/admin/index.jsp" gives "org.apache.jsp._index". A null path, or one too short for the
    // substring, throws inside, and the catch returns null.
    try {
      int lastSlash = theJspPath.lastIndexOf('/');
      
      String javaName =  
        getJSPPackagePrefix() +
        theJspPath.substring(lastSlash + 1, theJspPath.length() - 4);
    
      javaToJspName.put( javaName, theJspPath );
    
      return javaName;
    }
    catch (Exception ex) {
      return null;
    }
  }
  
  protected String getJSPPackagePrefix() {
    return JSP_PACKAGE_PREFIX;
  }
  
  public final boolean isProducedBy(String theJavaFilename) {
    return theJavaFilename.startsWith(getJSPPackagePrefix());
  }
  
  public final String jspPathForJavaClassname(String theJavaClassName) {
    String jspFromClassName = javaToJspName.get(theJavaClassName);
    // Names that never went through javaClassnameNameForJspPath come back unchanged.
    return jspFromClassName != null ? jspFromClassName : theJavaClassName;
  }
  
  public final String getRelativePackagedDeploymentLocation() {
    return "installableApps";
  }

  public final boolean isSupportedModel(int theModel) {
    // models with any of the 0x18 bits set are not supported
    if ((theModel & 0x18) == 0) {
      return true;
    }
    else {
      return false;
    }
  }
  
  public final boolean useSuffixOnExplodedDirs() {
    return true;
  }
  
  public final String getExplodedRootContextDirName() {
    return "DefaultApplication.ear";
  }
  
  public final URL getImageURL() throws MalformedURLException {
    URL installURL = Websphere4LauncherPlugin.getInstance().getDescriptor().getInstallURL();
    return new URL(installURL, "icons/websphere_logo.gif");
  }

  protected IServerPreferences createServerPreferences() {
	return new WebspherePreferences(this, getLauncherPlugin().getPreferenceStore());
  }
  
}
