/*
 * Reuses the shared launcher classpath preference page, pointing it at this plugin's preference
 * store so the entries it edits are kept with this plugin's other launcher settings.
 */
package com.privavik.eclipse.easie.websphere.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.websphere.WebsphereLauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class WebsphereLauncherClasspathPreferencePage extends
        LauncherClasspathPreferencePage {

    public WebsphereLauncherClasspathPreferencePage() {
        super();
        setPreferenceStore(WebsphereLauncherPlugin.getInstance()
                .getPreferenceStore());
    }

    public void init(IWorkbench theWorkbench) {
        vU.B__111164asdlkfjw2asl_23(true, true);
    }

}
