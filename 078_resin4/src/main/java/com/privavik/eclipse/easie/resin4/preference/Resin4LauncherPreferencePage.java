/*
 * Main Resin 4 preference page. It binds the Resin page to this plugin's store and to the
 * registered default server, and it gives the location of resin.xml under a chosen Resin home.
 */
package com.privavik.eclipse.easie.resin4.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.resin.ResinLauncherPlugin;
import com.privavik.eclipse.easie.resin.preference.ResinLauncherPreferencePage;
import com.privavik.eclipse.easie.resin4.Resin4;
import com.privavik.eclipse.easie.resin4.Resin4LauncherPlugin;

import java.io.File;

public class Resin4LauncherPreferencePage extends ResinLauncherPreferencePage {
	protected void initPreferenceStore() {
		setPreferenceStore( getPlugin().getPreferenceStore() );
	}

	protected ResinLauncherPlugin getPlugin() {
		return Resin4LauncherPlugin.getInstance();
	}
	
	protected IAppServer getServer() {
		return EASIECore.getDefault().getServer( Resin4.getDefault().getId() );
	}

	/**
	 * Builds the path from the home directory plus conf and resin.xml. On Unix, a home of
	 * /opt/resin gives /opt/resin/conf/resin.xml; a null home turns into the text "null" through
	 * String.valueOf.
	 */
	protected String getResinConfigFile( String newPath ) {
		String home = ValidatingDirectoryFieldEditor.removeSeparatorFromPathIfNeeded( newPath );
		return new StringBuilder( String.valueOf( home ) ).append( File.separator ).append( "conf" ).append(File.separator).append( "resin.xml" ).toString(); //$NON-NLS-1$ 
	}
}
