package com.privavik.eclipse.easie.core.preference;

import com.privavik.eclipse.easie.core.IAppServer;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * One server's launch settings: a preference store that also knows where the server is installed.
 */
public interface IServerPreferences extends IPreferenceStore {

    IAppServer getServer();

    /** The server's home directory, forward slashes; <code>null</code> when unknown. */
    String getServerInstallationDirectory();
}
