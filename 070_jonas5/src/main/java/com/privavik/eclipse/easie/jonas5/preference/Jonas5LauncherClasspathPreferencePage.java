/*
 * Classpath preference page for the JOnAS 5 launcher, bound in its constructor to that plugin's
 * preference store.
 */
package com.privavik.eclipse.easie.jonas5.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jonas5.Jonas5LauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class Jonas5LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

	public Jonas5LauncherClasspathPreferencePage() {
		super();
		setPreferenceStore(Jonas5LauncherPlugin.getInstance().getPreferenceStore());
	}

	public void init(IWorkbench theWorkbench) {
		// The workbench argument is not used; the call passes two true flags.
		vU.B__111164asdlkfjw2asl_23(true, true);
	}
}
