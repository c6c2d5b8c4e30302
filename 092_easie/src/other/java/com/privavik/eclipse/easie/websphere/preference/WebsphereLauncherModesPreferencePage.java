/*
 * Abstract base for this family's launcher mode pages; it adds nothing to
 * LauncherModesPreferencePage.
 */
package com.privavik.eclipse.easie.websphere.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherModesPreferencePage;

abstract public class WebsphereLauncherModesPreferencePage extends LauncherModesPreferencePage {

}
