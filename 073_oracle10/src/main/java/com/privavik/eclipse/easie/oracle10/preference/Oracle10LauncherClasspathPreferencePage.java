/*
 * Classpath preference page whose values are kept in the Oracle 10 plugin's preference store.
 */
package com.privavik.eclipse.easie.oracle10.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.LauncherClasspathPreferencePage;
import com.privavik.eclipse.easie.oracle10.Oracle10LauncherPlugin;

import org.eclipse.ui.IWorkbench;

/**
 * manages the Oracle 10 classpath preference page.
 */
public class Oracle10LauncherClasspathPreferencePage extends LauncherClasspathPreferencePage {

    public Oracle10LauncherClasspathPreferencePage() {
        super();
        // Setting the store in the constructor makes the page read and write the Oracle 10
        // plugin's store.
        setPreferenceStore(Oracle10LauncherPlugin.getInstance().getPreferenceStore());
    }

    public void init(IWorkbench theWorkbench) {
        // The workbench argument is ignored; the only work is this static call on vU with two true
        // flags.
        vU.B__111164asdlkfjw2asl_23(true,true);
    }
}
