/*
 * Classpath preference page that stores its values in the Resin 4 plugin's preference store, set
 * when the page is constructed rather than in init.
 */
package com.privavik.eclipse.easie.resin4.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.resin4.Resin4LauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class Resin4LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {
	public Resin4LauncherClasspathPreferencePage() {
		super();
		setPreferenceStore( Resin4LauncherPlugin.getInstance().getPreferenceStore() );
	}	

	public void init( IWorkbench theWorkbench ) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}
}
