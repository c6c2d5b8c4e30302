package com.privavik.eclipse.easie.jrun.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherModesPreferencePage;

/**
 * The abstract launch mode-related launcher preference page.
 */
public abstract class JRunLauncherModesPreferencePage extends LauncherModesPreferencePage {
}
