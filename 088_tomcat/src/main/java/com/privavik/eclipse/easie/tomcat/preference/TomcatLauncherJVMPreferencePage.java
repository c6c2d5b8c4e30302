/*
 * Abstract Tomcat type adding nothing to the inherited launcher JVM page.
 */
package com.privavik.eclipse.easie.tomcat.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherJVMPreferencePage;

public abstract class TomcatLauncherJVMPreferencePage extends LauncherJVMPreferencePage {

}
