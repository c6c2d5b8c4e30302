/*
 * Supplies Node.js project servers, wrapped as CodeMixCodeServer, to ProjectServerManager. When
 * the class initializes, it registers a single listener with the Node.js server manager. That
 * listener sends state changes to the matching wrapper's listeners, and it turns additions,
 * removals and configuration changes into server-list notifications.
 */
package com.privavik.eclipse.code.server.internal;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.NodejsProjectServerListenerAdapter;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.IServerProvider;
import com.privavik.eclipse.code.server.ProjectServerManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class NodeJsServerProvider implements IServerProvider {

	static {
		// Runs once per class initialization, which happens when ProjectServerManager creates this
		// provider.
		NodejsProjectServersManager.addServerListener(new NodejsProjectServerListenerAdapter() {
			@Override
			public void serverStateChanged(INodejsProjectServer server) {
				// map creates a wrapper if none exists yet, so state changes reach a server even
				// before any lookup.
				CodeMixCodeServer codeServer = CodeMixCodeServer.map(server);
				if (codeServer != null) {
					codeServer.notifyStateChanged();
				}
			}

			@Override
			public void serverAdded(INodejsProjectServer server) {
				// Added, changed and removed servers all go through the coalesced UI-thread
				// notification.
				ProjectServerManager.getInstance().notifyServersChanged();
			}

			@Override
			public void serverConfigurationChanged(INodejsProjectServer server) {
				ProjectServerManager.getInstance().notifyServersChanged();
			}

			@Override
			public void serverRemoved(INodejsProjectServer server) {
				ProjectServerManager.getInstance().notifyServersChanged();
			}

		});
	}

	@Override
	public List<ICodeServer> getServersFor(IFile file) {
		// A file maps to all servers of its project, whatever the file is.
		return getServersFor(file.getProject());

	}

	@Override
	public List<ICodeServer> getServersFor(IProject project) {
		List<ICodeServer> servers = new ArrayList<ICodeServer>();
		List<INodejsProjectServer> serversForProject = NodejsProjectServersManager.getServersForProject(project);
		for (INodejsProjectServer server : serversForProject) {
			// Going through map returns the same wrapper on every call, so listeners stay
			// attached.
			servers.add(CodeMixCodeServer.map(server));
		}
		return servers;
	}

}
