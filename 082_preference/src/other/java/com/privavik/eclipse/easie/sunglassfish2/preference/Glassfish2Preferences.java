/*
 * Sun preference settings for a given server and preference store, with console coloring served by
 * the Sun console color provider factory.
 */
package com.privavik.eclipse.easie.sunglassfish2.preference;

import com.privavik.eclipse.core.ui.console.IConsoleColorProviderFactory;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.sun.SunConsoleColorProvider;
import com.privavik.eclipse.easie.sun.preference.SunPreferences;

import org.eclipse.jface.preference.IPreferenceStore;

public class Glassfish2Preferences extends SunPreferences {

	public Glassfish2Preferences(IAppServer server, IPreferenceStore store) {
		// Server and store go straight to SunPreferences; this class keeps no fields of its own.
		super(server, store);
	}

	@Override
	public IConsoleColorProviderFactory getConsoleColorProviderFactory() {
		// Console coloring reuses the Sun factory instead of a GlassFish-specific one.
		return SunConsoleColorProvider.getFactory();
	}

}
