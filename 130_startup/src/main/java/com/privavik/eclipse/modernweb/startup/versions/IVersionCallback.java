package com.privavik.eclipse.modernweb.startup.versions;

public interface IVersionCallback {

  /**
   * Receives versions fetched from the URLs. For one request it can be called twice: first with
   * the older list, then with the fresh one.
   */
  public void versionsObtained(String[] versions);
  
  /**
   * Callback to be explicitly called if cached versions are obtained
   * @param cachedVersions
   */
  public void cachedVersionsObtained(String[] cachedVersions);
}
