/*
 * Provides the classpath preference page for the JBoss 6 launcher and binds it to that plugin's
 * preference store when it is constructed. init only forwards two true flags to
 * vU.B__111164asdlkfjw2asl_23.
 */
package com.privavik.eclipse.easie.jboss6.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.jboss6.JBoss6LauncherPlugin;

import org.eclipse.ui.IWorkbench;

public class JBoss6LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

    public JBoss6LauncherClasspathPreferencePage() {
        setPreferenceStore(JBoss6LauncherPlugin.getInstance().getPreferenceStore());
    }
    
    public void init(IWorkbench theWorkbench) {
        vU.B__111164asdlkfjw2asl_23(true, true);
    }
    
}
