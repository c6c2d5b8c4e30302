/*
 * Abstract Tomcat type adding nothing to the inherited launcher modes preference page.
 */
package com.privavik.eclipse.easie.tomcat.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherModesPreferencePage;

public abstract class TomcatLauncherModesPreferencePage extends LauncherModesPreferencePage {
	
}
