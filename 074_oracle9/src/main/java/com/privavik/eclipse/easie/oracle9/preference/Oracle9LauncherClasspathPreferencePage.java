/*
 * Classpath preference page for the Oracle 9 launcher, backed by the Oracle 9 plugin's preference
 * store.
 */
package com.privavik.eclipse.easie.oracle9.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.oracle9.Oracle9LauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class Oracle9LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

	/**
	 * Setting the store in the constructor makes the inherited classpath editors read and save the
	 * Oracle 9 plugin's settings.
	 */
	public Oracle9LauncherClasspathPreferencePage() {
		setPreferenceStore(Oracle9LauncherPlugin.getInstance().getPreferenceStore());
	}
	
	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}
}
