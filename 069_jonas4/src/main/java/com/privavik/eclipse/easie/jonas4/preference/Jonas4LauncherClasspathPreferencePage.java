/*
 * Classpath preference page for the JOnAS 4 launcher, whose settings are kept in
 * Jonas4LauncherPlugin's preference store.
 */
package com.privavik.eclipse.easie.jonas4.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jonas4.Jonas4LauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class Jonas4LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

	public Jonas4LauncherClasspathPreferencePage() {
		super();

		// The store is set in the constructor so it is in place before the page is initialized or
		// shown.
		setPreferenceStore(Jonas4LauncherPlugin.getInstance().getPreferenceStore());
	}

	@Override
	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}
}
