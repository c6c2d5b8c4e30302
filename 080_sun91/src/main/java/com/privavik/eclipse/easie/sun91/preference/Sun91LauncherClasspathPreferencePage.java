/*
 * Gives the classpath preference page the Sun91 launcher plugin's preference store, which the
 * constructor sets once at creation.
 */
package com.privavik.eclipse.easie.sun91.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.sun91.Sun91LauncherPlugin;

import org.eclipse.ui.IWorkbench;

/**
 * The preference page for Sun 
 *
 */
public class Sun91LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {
	public Sun91LauncherClasspathPreferencePage() {
		super();
		setPreferenceStore(Sun91LauncherPlugin.getInstance().getPreferenceStore());
	}

	public void init(IWorkbench theWorkbench) {
		// The workbench argument is not used; init only forwards two true flags to this static
		// call.
		vU.B__111164asdlkfjw2asl_23(true,
										  true);
	}
}
