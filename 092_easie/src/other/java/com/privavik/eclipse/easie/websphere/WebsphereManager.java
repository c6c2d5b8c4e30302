/*
 * Abstract base for this family's server managers; it only forwards the server to
 * EASIEServerManager.
 */
package com.privavik.eclipse.easie.websphere;

import com.privavik.eclipse.easie.core.EASIEServerManager;
import com.privavik.eclipse.easie.core.IAppServer;

abstract public class WebsphereManager extends EASIEServerManager {

  public WebsphereManager(IAppServer theServer) {
    super(theServer);
  }
}
