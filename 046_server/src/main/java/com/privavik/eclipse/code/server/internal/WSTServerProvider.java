/*
 * Finds the WTP servers that hold the module behind a workspace file or project, and returns them
 * as ICodeServer values. Both public lookups run the same search. The resource is resolved to its
 * first module artifact, every registered server is checked for that module, and each server that
 * holds it is mapped. A listener registered in the constructor passes every server add, remove or
 * change on to ProjectServerManager, so server lists built from this provider can be refreshed.
 */
package com.privavik.eclipse.code.server.internal;

import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.IServerProvider;
import com.privavik.eclipse.code.server.ProjectServerManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.ServerPlugin;
import org.eclipse.wst.server.core.util.ServerLifecycleAdapter;

@SuppressWarnings("restriction")
public class WSTServerProvider implements IServerProvider {

	public WSTServerProvider() {
		// One listener is added per provider instance, and all three events trigger the same
		// notification.
		ServerCore.addServerLifecycleListener( new ServerLifecycleAdapter() {
			@Override
			public void serverRemoved(IServer server) {
				ProjectServerManager.getInstance().notifyServersChanged();
			}
			@Override
			public void serverAdded(IServer server) {
				ProjectServerManager.getInstance().notifyServersChanged();
			}
			@Override
			public void serverChanged(IServer server) {
				ProjectServerManager.getInstance().notifyServersChanged();
			}
		});
	}
	
	@Override
	public List<ICodeServer> getServersFor(IFile file) {
		return findServers(file);
	}
	
	@Override
	public List<ICodeServer> getServersFor(IProject project) {
		return findServers(project);
	}

	/**
	 * Returns null, not an empty list, when the resource maps to no module. An empty list means a
	 * module was found but no server holds it, so callers must handle both results.
	 */
	private List<ICodeServer> findServers(Object file) {
		IModuleArtifact moduleArtifact = getModuleArtifact(file);
		if (moduleArtifact == null) {
			return null;
		}
		
		if (moduleArtifact.getModule() == null) {
			return null;
		}
		
		IModule module = moduleArtifact.getModule();
		IProgressMonitor monitor = new NullProgressMonitor();
		
		List<ICodeServer> servers = new ArrayList<>();
		for (IServer nextServer: ServerCore.getServers()) {
			// Each registered server is checked separately, so a module deployed to several
			// servers yields one mapped entry for each of them.
			if (ServerUtil.containsModule(nextServer, module, monitor)) {
				servers.add(WSTCodeServer.map(nextServer));
			}
		}
		
		return servers;
	}

	/**
	 * Only the first artifact is used when the platform reports several. A null array, an empty
	 * array or a null first entry all yield null.
	 */
	private IModuleArtifact getModuleArtifact(Object file) {
		IModuleArtifact[] moduleArtifacts = ServerPlugin.getModuleArtifacts(file);
		if (moduleArtifacts == null || moduleArtifacts.length == 0) {
			return null;
		}
		if (moduleArtifacts[0] == null) {
			return null;
		}
		
		return moduleArtifacts[0];
	}
	
}
