/*
 * Preferences of the Tomcat 7 server, kept in the store the server passes in and reusing the plain
 * Tomcat console color scheme.
 */
package com.privavik.eclipse.easie.tomcat7.preference;

import com.privavik.eclipse.core.ui.console.IConsoleColorProviderFactory;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tomcat.TomcatConsoleColorProvider;
import com.privavik.eclipse.easie.tomcat.preference.TomcatPreferences;

import org.eclipse.jface.preference.IPreferenceStore;

public class Tomcat7Preferences extends TomcatPreferences {

	public Tomcat7Preferences(IAppServer outer,
			IPreferenceStore preferenceStore) {
		super(outer, preferenceStore);
	}

	@Override
	public IConsoleColorProviderFactory getConsoleColorProviderFactory() {
		// Shares the Tomcat factory rather than defining a Tomcat 7 color provider.
		return TomcatConsoleColorProvider.getFactory(); 
	}

}
