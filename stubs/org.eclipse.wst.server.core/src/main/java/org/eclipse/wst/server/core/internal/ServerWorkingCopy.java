// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRootDeployment;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.model.ServerDelegate;

/**
 * A new server of a server type, not saved yet. Saving creates the server with the type's delegate
 * (class) and behaviour (behaviourClass), gives it its defaults and adds it to the workspace's
 * servers (ServerCore.getServers).
 */
public class ServerWorkingCopy implements IServerWorkingCopy {
	private final String id;
	private final ServerType type;
	private final IRuntime runtime;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private String name;
	private Server saved;

	public ServerWorkingCopy(String id, ServerType type, IRuntime runtime) {
		this.id = id;
		this.type = type;
		this.runtime = runtime;
		this.name = id;
	}

	public String getId() {
		return id;
	}

	public IServerType getServerType() {
		return type;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setAttribute(String attrName, boolean value) {
		attributes.put(attrName, value);
	}

	/** The saved server, or null before the first save. */
	public IServer getOriginal() {
		return saved;
	}

	public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException {
		throw notSaved();
	}

	public IRootDeployment createDeployment(IModule module) throws CoreException {
		throw notSaved();
	}

	public void modifyDeployments(IRootDeployment[] add, IRootDeployment[] remove, IProgressMonitor monitor)
			throws CoreException {
		throw notSaved();
	}

	private CoreException notSaved() {
		return new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.server.core", //$NON-NLS-1$
				"Save the new server before deploying to it")); //$NON-NLS-1$
	}

	/** Creates the server with its type's delegate and behaviour (once) and adds it to the workspace's servers. */
	public IServer save(boolean force, IProgressMonitor monitor) throws CoreException {
		if (saved != null)
			return saved;
		ServerDelegate delegate = type.createDelegate();
		ServerBehaviourDelegate behaviour = type.createBehaviour();
		Server server = new Server(id, name, type);
		server.setRuntime(runtime);
		for (Map.Entry<String, Object> attribute : attributes.entrySet())
			server.setAttribute(attribute.getKey(), attribute.getValue());
		server.setDelegate(delegate, monitor);
		delegate.setDefaults(monitor);
		if (behaviour != null)
			server.setBehaviour(behaviour, monitor);
		saved = server;
		ServerCore.saveServer(server);
		return server;
	}
}
