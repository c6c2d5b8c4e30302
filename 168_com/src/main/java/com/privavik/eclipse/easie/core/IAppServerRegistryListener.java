package com.privavik.eclipse.easie.core;

/**
 * Told when a server is registered or the user enables or disables it.
 */
public interface IAppServerRegistryListener {

    void serverRegistered(IAppServer theServer);

    void serverEnabled(IAppServer theServer);

    void serverDisabled(IAppServer theServer);
}
