package com.privavik.eclipse.easie.jrun.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherJVMPreferencePage;

/**
 * The preference page to change the default JVM.
 */
public abstract class JRunLauncherJVMPreferencePage extends LauncherJVMPreferencePage {
}
