/*
 * Ties the shared Oracle JVM preference page to the Oracle 10 plugin by supplying its plugin and
 * preference store.
 */
package com.privavik.eclipse.easie.oracle10.preference;

import com.privavik.eclipse.easie.oracle.OracleLauncherPlugin;
import com.privavik.eclipse.easie.oracle.preference.OracleLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.oracle10.Oracle10LauncherPlugin;

public class Oracle10LauncherJVMPreferencePage extends OracleLauncherJVMPreferencePage {

	public  OracleLauncherPlugin getPlugin() {
		return Oracle10LauncherPlugin.getInstance();
	}

	protected void initPreferenceStore() {
		// Going through getPlugin means an override of getPlugin also changes which store is used.
		setPreferenceStore(getPlugin().getPreferenceStore());
	}
}
