/*
 * Resin JVM preference page pointed at the Resin 4 plugin. Both getPlugin and the preference store
 * resolve through Resin4LauncherPlugin.getInstance.
 */
package com.privavik.eclipse.easie.resin4.preference;

import com.privavik.eclipse.easie.resin.ResinLauncherPlugin;
import com.privavik.eclipse.easie.resin.preference.ResinLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.resin4.Resin4LauncherPlugin;

public class Resin4LauncherJVMPreferencePage extends ResinLauncherJVMPreferencePage {
	public Resin4LauncherJVMPreferencePage() {
		super();
	}

	public ResinLauncherPlugin getPlugin() {
		return  Resin4LauncherPlugin.getInstance();
	}
	protected void initPreferenceStore() {
		setPreferenceStore( Resin4LauncherPlugin.getInstance().getPreferenceStore() );
	}
}
