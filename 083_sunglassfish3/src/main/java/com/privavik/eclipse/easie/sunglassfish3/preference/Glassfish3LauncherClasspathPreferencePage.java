/*
 * Edits launcher classpath preferences through the shared core classpath page, pointing it at the
 * GlassFish 3 launcher plugin's preference store.
 */
package com.privavik.eclipse.easie.sunglassfish3.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.sunglassfish3.Glassfish3LauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class Glassfish3LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {
	
	public Glassfish3LauncherClasspathPreferencePage() {
		super();
		// Setting the store in the constructor, before the page is shown, makes the inherited
		// fields load from and save to this plugin's preferences.
		setPreferenceStore( Glassfish3LauncherPlugin.getInstance().getPreferenceStore() );
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init (IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23 (true, true);
	}
}
