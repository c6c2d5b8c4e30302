/*
 * Points the inherited JVM preference page at the Tomcat 5 plugin, so both the plugin it reports
 * and the store it edits come from that shared plugin instance.
 */
package com.privavik.eclipse.easie.tomcat5.preference;

import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.tomcat5.Tomcat5LauncherPlugin;

public class Tomcat5LauncherJVMPreferencePage extends TomcatLauncherJVMPreferencePage
{

	public TomcatLauncherPlugin getPlugin(  )
	{
		return Tomcat5LauncherPlugin.getInstance();
	}

	@Override
	protected void initPreferenceStore(  )
	{
		// The shared instance is set only in the plugin constructor, so this needs the plugin
		// created first.
		setPreferenceStore( Tomcat5LauncherPlugin.getInstance().getPreferenceStore(  ) );
	}
}
