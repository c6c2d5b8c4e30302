/*
 * Supplies the Eclipse text editor's tab settings to the session through a future that is already
 * complete; the connection is kept between init and dispose but is not used to build the result.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IPreferenceService;
import com.privavik.eclipse.codetogether.apis.structs.TabFormat;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class PreferencesService implements IPreferenceService {

	/**
	 * Protected so that subclasses can use it; getTabFormat here does not read it.
	 */
	protected IBackendConnection connection;

	@Override
	public void init(IBackendConnection connection) {
		this.connection = connection;
	}

	@Override
	public void dispose() {
		this.connection = null;
	}

	@Override
    public CompletableFuture<TabFormat> getTabFormat() {
		// The preferences are read again on every call, so a change the user makes takes effect on
		// the next request.
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors");
		// Reads the text editor settings. When unset, the defaults are width 4 and tabs, since
		// spacesForTabs is false.
		return CompletableFuture.completedFuture(new TabFormat( prefs.getInt("tabWidth", 4), prefs.getBoolean("spacesForTabs", false) ));
	}

}
