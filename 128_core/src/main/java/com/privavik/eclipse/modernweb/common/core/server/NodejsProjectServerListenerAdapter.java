/*
 * No-op implementation of every listener callback, so a listener can extend it and override only
 * the events it needs.
 */
package com.privavik.eclipse.modernweb.common.core.server;

public class NodejsProjectServerListenerAdapter implements
        INodejsProjectServerListener {

    @Override
    public void serverAdded(INodejsProjectServer server) {
    }

    @Override
    public void serverRemoved(INodejsProjectServer server) {
    }

    @Override
    public void serverConfigurationChanged(INodejsProjectServer server) {
    }

    @Override
    public void serverStateChanged(INodejsProjectServer server) {
    }

    @Override
    public void nodejsProjectListChanged() {
    }
}
