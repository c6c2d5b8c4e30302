/*
 * Callbacks a listener receives when servers are added, removed, reconfigured or change state, or
 * when the project list changes.
 */
package com.privavik.eclipse.modernweb.common.core.server;

public interface INodejsProjectServerListener {
	
	void serverAdded(INodejsProjectServer server);
	
	void serverRemoved(INodejsProjectServer server);
	
	void serverConfigurationChanged(INodejsProjectServer server);
	
	void serverStateChanged(INodejsProjectServer server);
	
	void nodejsProjectListChanged();
}
