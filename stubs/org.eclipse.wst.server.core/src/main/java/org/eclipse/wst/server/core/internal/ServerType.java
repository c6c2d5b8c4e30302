// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.internal;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.wst.server.core.IServerType;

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
}
