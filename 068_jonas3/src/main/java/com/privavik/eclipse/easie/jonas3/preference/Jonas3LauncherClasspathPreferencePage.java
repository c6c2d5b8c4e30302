/*
 * Classpath preference page whose values go to the JOnAS 3 launcher plugin's preference store.
 */
package com.privavik.eclipse.easie.jonas3.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jonas3.Jonas3LauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class Jonas3LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {
    public Jonas3LauncherClasspathPreferencePage() {
        setPreferenceStore(Jonas3LauncherPlugin.getInstance().getPreferenceStore());
    }

    public void init(IWorkbench theWorkbench) {
    	// The workbench argument is unused; init only makes this call, with both flags true.
    	vU.B__111164asdlkfjw2asl_23(true, true);    	
    }
}
