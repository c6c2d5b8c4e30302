/*
 * Implements the early-startup hook with a startup method that does nothing.
 */
package com.privavik.eclipse.webclipse.evergreen;

import com.privavik.eclipse.patches.IEarlyStartupHook;

public class TrackIDEStartup implements IEarlyStartupHook {

  @Override
  public void startup() {
  }

}
