package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

public interface IFileEditService extends IIncomingAPI {

  /**
   * editLock identifies which lock was revoked on uri.
   */
  void controlRevoked(String editLock, String uri);

  /**
   * Paired with isHostInControl below.
   */
  void ensureHostHasControl(String uri);

  /**
   * Is host currently editing this file?
   * 
   * @param uri
   * @return true if the host is in control
   */
  boolean isHostInControl(String uri);

}
