/*
 * The workbench calls this plugin class at early startup. It runs the base startup and prints any
 * CoreException instead of passing it on.
 */
package com.privavik.eclipse.easie.websphere;

import com.privavik.eclipse.easie.core.EASIEPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

public class WebsphereLauncherPlugin extends EASIEPlugin implements IStartup {

  public WebsphereLauncherPlugin() {
    super();
  }

  public void earlyStartup() {
    try {
		startup();
	} catch (CoreException ex) {
		ex.printStackTrace();
	}
  }
}
