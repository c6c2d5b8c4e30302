/*
 * Classpath preference page for the launcher that binds itself to the Orion1 launcher plugin's
 * preference store, so the inherited page logic reads and saves its settings there.
 */
package com.privavik.eclipse.easie.orion1.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.orion1.Orion1LauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class Orion1LauncherClasspathPreferencePage extends
    LauncherClasspathPreferencePage {
  public Orion1LauncherClasspathPreferencePage() {
    super();
    // This is set in the constructor so the store is in place before the workbench asks the page
    // to build its contents.
    setPreferenceStore(Orion1LauncherPlugin.getInstance()
        .getPreferenceStore());
  }

  public void init(IWorkbench theWorkbench) {
    vU.B__111164asdlkfjw2asl_23(true, true);
  }

}
