package com.privavik.eclipse.easie.core;

/**
 * The registered application servers, with their enablement.
 */
public interface IAppServerRegistry {

    /** The registered servers that the user enabled. */
    IAppServer[] getEnabledAppServers();

    /** Stores the server's enablement and tells the listeners. */
    void setServerEnablement(IAppServer theServer, boolean isEnabled);

    void addListener(IAppServerRegistryListener theListener);

    void removeListener(IAppServerRegistryListener theListener);
}
