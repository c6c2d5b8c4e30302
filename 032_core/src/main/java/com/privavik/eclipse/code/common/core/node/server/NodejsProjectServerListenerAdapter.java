/*
 * Implements every listener callback with an empty body, so a subclass overrides only the events
 * it needs and ignores the rest.
 */
package com.privavik.eclipse.code.common.core.node.server;

public class NodejsProjectServerListenerAdapter implements
		INodejsProjectServerListener {

	public void serverAdded(INodejsProjectServer server) {};
	public void serverRemoved(INodejsProjectServer server) {};
	public void serverConfigurationChanged(INodejsProjectServer server) {};
	public void serverStateChanged(INodejsProjectServer server) {};
	public void nodejsProjectListChanged() {};
		
}
