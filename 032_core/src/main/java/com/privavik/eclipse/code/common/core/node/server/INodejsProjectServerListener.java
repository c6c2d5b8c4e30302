package com.privavik.eclipse.code.common.core.node.server;

/**
 * Listeners added through a server instance are also registered with the manager, so they receive
 * events from every server. Extend NodejsProjectServerListenerAdapter to override only some
 * callbacks.
 */
public interface INodejsProjectServerListener {
    /**
     * A new server was added.
     * 
     * @param server
     *            the new server
     */
    public void serverAdded(INodejsProjectServer server);

    /**
     * A server was removed.
     * 
     * @param server
     *            the server that was removed
     */
    public void serverRemoved(INodejsProjectServer server);

    /**
     * A server's configuration changed.
     * 
     * @param server
     *            the server that was changed
     */
    public void serverConfigurationChanged(INodejsProjectServer server);

    /**
     * A server's state changed.
     * 
     * @param server
     *            the server that was changed
     */
    public void serverStateChanged(INodejsProjectServer server);

    /**
     * The server list was changed.
     */
    public void nodejsProjectListChanged();
}
