/*
 * Abstract JVM preference page for JBoss launchers that adds nothing to the shared base page.
 */
package com.privavik.eclipse.easie.jboss.preference;

import com.privavik.eclipse.easie.core.ui.preference.LauncherJVMPreferencePage;

public abstract class JBossLauncherJVMPreferencePage extends
        LauncherJVMPreferencePage
{
}
