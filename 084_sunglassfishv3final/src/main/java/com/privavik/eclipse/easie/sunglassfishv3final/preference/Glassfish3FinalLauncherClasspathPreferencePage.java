/*
 * Classpath settings page for the Glassfish 3 final launcher. It reuses the shared classpath page
 * and points it at this plugin's preference store.
 */
package com.privavik.eclipse.easie.sunglassfishv3final.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.sunglassfishv3final.Glassfish3FinalLauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class Glassfish3FinalLauncherClasspathPreferencePage extends
		LauncherClasspathPreferencePage {

	public Glassfish3FinalLauncherClasspathPreferencePage() {
		super();
		// Done in the constructor, so the store is in place before any later page code reads or
		// writes it.
		setPreferenceStore(Glassfish3FinalLauncherPlugin.getInstance().getPreferenceStore());
	}
	
	/**
	 * The workbench argument is not used; the page only runs the licence check.
	 */
	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}
}
