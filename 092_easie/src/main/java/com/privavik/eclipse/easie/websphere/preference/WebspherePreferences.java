/*
 * Gives the server's preference store to the shared preference base class. It reads the install
 * directory from the WEBSPHERE_HOME_KEY entry and runs it through Util.flipPathSeparatorsForward
 * before returning it.
 */
package com.privavik.eclipse.easie.websphere.preference;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.preference.ServerPreferences;
import com.privavik.eclipse.easie.websphere.WebsphereConstant;

import org.eclipse.jface.preference.IPreferenceStore;

public class WebspherePreferences extends ServerPreferences {

  public WebspherePreferences(IAppServer theServer, IPreferenceStore thePreferenceStore) {
    super(theServer, thePreferenceStore, false);
  }

  public final String getServerInstallationDirectory() {
    return Util.flipPathSeparatorsForward(getString(WebsphereConstant.WEBSPHERE_HOME_KEY));
  }
}
