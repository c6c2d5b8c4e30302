/*
 * Shows the inherited launcher classpath preference page, bound to the Resin 2 launcher plugin's
 * preference store.
 */
package com.privavik.eclipse.easie.resin2.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.resin2.Resin2LauncherPlugin;

import org.eclipse.ui.IWorkbench;

/**
 * Launcher classpath preference page for the Resin 2 launcher.
 */
public class Resin2LauncherClasspathPreferencePage extends
		LauncherClasspathPreferencePage {

	public Resin2LauncherClasspathPreferencePage() {
		// Set before the page is used, so the inherited fields read and save the Resin 2 plugin's
		// settings.
		setPreferenceStore(Resin2LauncherPlugin.getInstance()
				.getPreferenceStore());
	}

	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}
}
