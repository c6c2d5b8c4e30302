// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.internal;

import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.model.ServerDelegate;

/** A server type and the launch configuration type its servers start with. */
public class ServerType implements IServerType {
	private final String id;
	private final String launchConfigId;

	public ServerType(String id, String launchConfigId) {
		this.id = id;
		this.launchConfigId = launchConfigId;
	}

	public String getId() {
		return id;
	}

	public ILaunchConfigurationType getLaunchConfigurationType() {
		return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(launchConfigId);
	}

	/** The declaring element at org.eclipse.wst.server.core.serverTypes, or null for a type made in code. */
	private IConfigurationElement element;

	/**
	 * A server type as a plug-in declares it at org.eclipse.wst.server.core.serverTypes: id, name,
	 * description, runtimeTypeId, launchConfigId, delegate class and behaviourClass.
	 */
	public ServerType(IConfigurationElement element) {
		this(element.getAttribute("id"), element.getAttribute("launchConfigId")); //$NON-NLS-1$ //$NON-NLS-2$
		this.element = element;
	}

	@Override
	public String getName() {
		String name = element == null ? null : element.getAttribute("name"); //$NON-NLS-1$
		return name != null ? name : id;
	}

	@Override
	public String getDescription() {
		return element == null ? null : element.getAttribute("description"); //$NON-NLS-1$
	}

	/** The runtime type its servers run on (runtimeTypeId), or null. */
	@Override
	public IRuntimeType getRuntimeType() {
		String runtimeTypeId = element == null ? null : element.getAttribute("runtimeTypeId"); //$NON-NLS-1$
		return runtimeTypeId == null ? null : ServerCore.findRuntimeType(runtimeTypeId);
	}

	/** A new server of this type on the runtime, to be named and saved; a generated id when none is given. */
	@Override
	public IServerWorkingCopy createServer(String serverId, IFile file, IRuntime runtime, IProgressMonitor monitor)
			throws CoreException {
		return new ServerWorkingCopy(serverId != null ? serverId : id + "." + UUID.randomUUID(), this, runtime); //$NON-NLS-1$
	}

	/** A new delegate of the type's class. */
	ServerDelegate createDelegate() throws CoreException {
		return (ServerDelegate) element.createExecutableExtension("class"); //$NON-NLS-1$
	}

	/** A new behaviour of the type's behaviourClass, or null when it names none. */
	ServerBehaviourDelegate createBehaviour() throws CoreException {
		if (element.getAttribute("behaviourClass") == null) //$NON-NLS-1$
			return null;
		return (ServerBehaviourDelegate) element.createExecutableExtension("behaviourClass"); //$NON-NLS-1$
	}
}
